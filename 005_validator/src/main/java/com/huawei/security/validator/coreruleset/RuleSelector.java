/*
 * Loads SQL and XSS keyword lists from property files under prop/ on the classpath once, on the
 * first getInstance call, and serves them as a map keyed by rule type name. getInstance uses
 * double-checked locking on a volatile field so that only one instance, and one load, happens
 * across threads. The constructor reads each file through loadPropertyFile and turns it into a
 * list of values. These lists are stored under SQL and XSS in a static map that getRuleMap returns
 * directly.
 */
package com.huawei.security.validator.coreruleset;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQLInjection tool class.Read a list of SQL, XSS keywords from the property
 * file
 * 
 * Info: data structure for storing keywords.
 */
public final class RuleSelector {

    private static final Logger LOG = LoggerFactory.getLogger(RuleSelector.class);

    /**
     * Corerule actual read data Container. sql_Rule_Table xxs_Rule_Table
     */
    private static final Map<String, List<String>> ruleMap = new HashMap<>();

    /**
     * Property Configuration File Path
     */
    private static final String RESOURCE_PATH = "prop/";

    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock.
     */
    private static volatile RuleSelector ruleSelector = null;

    /**
     * Get rule Instance.
     * 
     * @return ruleSelector
     */
    public static RuleSelector getInstance() {
        if (ruleSelector == null) {
            synchronized (RuleSelector.class) {
                // The second check inside the lock stops a thread that waited on the lock from
                // building a second instance.
                if (ruleSelector == null) {
                    LOG.info("Begin to initialize the RuleSelector instance, only one times.");
                    ruleSelector = new RuleSelector();
                }
            }
        }
        return ruleSelector;
    }

    private RuleSelector() {
        initRuleConf();
    }

    /**
     * Read attack code rules in attack code rule file.
     */
    private void initRuleConf() {
        Properties sqlProp = loadPropertyFile(RESOURCE_PATH + RuleTypeEnum.SQL.getRuleTypeValue());
        Properties xssProp = loadPropertyFile(RESOURCE_PATH + RuleTypeEnum.XSS.getRuleTypeValue());
        List<String> sqlRuleList = prop2List(sqlProp);
        List<String> xssRuleList = prop2List(xssProp);

        ruleMap.put(RuleTypeEnum.SQL.name(), sqlRuleList);
        ruleMap.put(RuleTypeEnum.XSS.name(), xssRuleList);

    }

    /**
     * Property Obj-To-List Obj Transformation
     */
    private List<String> prop2List(Properties sqlProp) {
        List<String> ruleList = new ArrayList<String>();
        // Only the values are kept; keys are dropped, and the order follows the property name set,
        // so the list order is not defined by the file.
        Set<String> propertyNames = sqlProp.stringPropertyNames();
        for (String name : propertyNames) {
            ruleList.add(sqlProp.getProperty(name));
        }
        return ruleList;
    }

    public Map<String, List<String>> getRuleMap() {
        return ruleMap;
    }

    /**
     * Load the profile file.
     * 
     * @param resourceFile
     *            the name of file
     * @return the loaded properties
     */
    private Properties loadPropertyFile(String resourceFile) {
        Properties properties = new Properties();

        InputStream stream = null;

        try {
            // Three class loaders are tried in turn: this class's, the system one, then the thread
            // context loader; the first stream found is used.
            if (getClass().getClassLoader() != null) {
                stream = getClass().getClassLoader().getResourceAsStream(resourceFile);
            }

            if (stream == null) {
                stream = ClassLoader.getSystemResourceAsStream(resourceFile);
            }

            if (stream == null) {
                stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceFile);
            }

            if (stream != null) {
                properties.load(stream);
            } else {
                // A missing or unreadable file is only logged, so the returned Properties is empty
                // and that rule type gets an empty list.
                LOG.error("Can't find the properties file, file name is {}.", resourceFile);
            }
        } catch (IOException ex) {
            LOG.error("Failed to load the properties file, file name is {}.", resourceFile);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    LOG.error("Failed to close input stream.");
                }

            }
        }
        return properties;
    }

}
