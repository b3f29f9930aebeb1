/*
 * Builds request-check definitions from rule files. parseDefinitions loads every file through the
 * loader. For each file, checkRuleFile creates a BadRequestDefinition and registers it in the
 * inherited definitionMap under the file's base name before any property is applied. Each property
 * is then routed through a chain of matchers: direct regex keys, prefilters, zip-bomb thresholds,
 * zip-content limits, the DTD flag and supplemental rules. Regex and number errors become
 * RuleDefinitionIllegalException, naming the key that failed.
 */
package com.huawei.security.checkengine.rulefile;

import com.huawei.security.checkengine.bean.BadRequestDefinition;
import com.huawei.security.checkengine.bean.BaseDefinitionClass;
import com.huawei.security.checkengine.bean.RequestDefinition;
import com.huawei.security.checkengine.bean.WordDictionaryClass;
import com.huawei.security.checkengine.exception.RuleDefinitionIllegalException;
import com.huawei.security.checkengine.exception.RuleLoadingException;
import com.huawei.security.checkengine.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request definition list container.
 *
 */
public class RequestDefinitionContainer extends BaseDefinitionContainer {

    protected static final String KEY_SERVLET_PATH = "servletPath";

    protected static final String KEY_SERVLET_PATH_PREFILTER = "servletPath@prefilter";

    protected static final String KEY_QUERY_STRING = "queryString";

    protected static final String KEY_QUERY_STRING_PREFILTER = "queryString@prefilter";

    protected static final String KEY_PARAM_NAME_ANY = "requestParam";

    protected static final String KEY_PARAM_NAME_ANY_PREFILTER = "requestParam@prefilter";

    protected static final String KEY_HEADER_NAME_ANY = "header";

    protected static final String KEY_HEADER_NAME_ANY_PREFILTER = "header@prefilter";

    protected static final String KEY_COOKIE_NAME_ANY = "cookie";

    protected static final String KEY_COOKIE_NAME_ANY_PREFILTER = "cookie@prefilter";

    protected static final String PERMISSION_DTD = "permissionDTD";

    protected static final String SUPPLEMENTAL_CHECK_RULES = "supplementalRules";

    /**
     * Public keys for limits on zipped content and for zip-bomb thresholds, parsed into ints,
     * longs or regexes.
     */
    public static final String KEY_ZIPCONTENT_FILENAME_MAX_LEN = "zippedFilenameMaxLen";

    public static final String KEY_ZIPCONTENT_PATH_MAX_LEN = "zippedPathMaxLen";

    public static final String KEY_ZIPCONTENT_PATH_MAX_DEPTH = "zippedPathMaxDepth";

    public static final String KEY_ZIPCONTENT_VALID_FILENAME = "zippedValidFileName";

    public static final String KEY_ZIPCONTENT_VALID_FOLDER_NAME = "zippedValidFolderName";

    public static final String KEY_ZIPBOMB_THRESHOLD_FILE_COUNT = "zipBombThresholdFileCount";

    public static final String KEY_ZIPBOMB_THRESHOLD_TOTAL_SIZE = "zipBombThresholdTotalSize";

    private static final Logger LOG = LoggerFactory.getLogger(RequestDefinitionContainer.class);

    /**
     * Creates a container of RequestDefinition entries.
     *
     * @param ruleFileLoader Tool to load rule.
     */
    public RequestDefinitionContainer(RuleFileLoader ruleFileLoader) {
        super(ruleFileLoader);
    }

    /**
     * Integer.parseInt throws NumberFormatException on null, empty, non-numeric or out-of-range
     * text; "0" and "-3" are rejected here, and "5" gives 5.
     */
    public static int parsePositiveInt(String stringValue) throws NumberFormatException {
        int value = Integer.parseInt(stringValue);
        
        if (value <= 0) {
            throw new NumberFormatException("Input is not an positive int.");
        }
        
        return value;
    }

    /**
     * Accepts zero, unlike parsePositiveInt: "0" gives 0, and "-1" throws.
     */
    public static int parseUnsignedInt(String stringValue) throws NumberFormatException {
        int value = Integer.parseInt(stringValue);
        
        if (value < 0) {
            throw new NumberFormatException("Input is not an unsigned int.");
        }
        
        return value;
    }

    /**
     * Long form of parseUnsignedInt: zero is accepted and negatives throw.
     */
    public static long parseUnsignedLong(String stringValue) throws NumberFormatException {
        long value = Long.parseLong(stringValue);
        
        if (value < 0) {
            throw new NumberFormatException("input is not an unsigned int.");
        }
        
        return value;
    }

    /**
     * Long form of parsePositiveInt: "0" throws, and "1048576" gives 1048576.
     */
    public static long parsePositiveLong(String stringValue) throws NumberFormatException {
        long value = Long.parseLong(stringValue);
        
        if (value <= 0) {
            throw new NumberFormatException("input is not an unsigned int.");
        }
        
        return value;
    }

    /**
     * Load rule definition.
     *
     * @throws RuleLoadingException if can't load or parse rule.
     */
    @Override
    public final void parseDefinitions() throws RuleLoadingException {
        // Get the rule files.
        RuleFile[] ruleFiles = ruleFileLoader.loadRuleFiles();

        // Files are parsed in the order the loader returns them; the first failing file stops the
        // loop, and definitions from earlier files stay registered.
        LOG.info("[WSF-CheckEngine] Begin parse rule files.");
        
        for (RuleFile ruleFile : ruleFiles) {
            parseruleFile(ruleFile);
        }
        
        LOG.info("[WSF-CheckEngine] End parse rule files.");
    }

    /**
     * Parse rule file to BadRequestDefinition .
     *
     * @param ruleFile properties of the rule file.
     * @throws RuleDefinitionIllegalException If a rule definition is illegal.
     */
    private void parseruleFile(RuleFile ruleFile) throws RuleDefinitionIllegalException {
        // Declared outside the try so the catch blocks can report which key and value were being
        // processed.
        String propertyName = null;
        String property = null;
        
        try {
            RequestDefinition requestDefinition = checkRuleFile(ruleFile);
            // The map is attached before it is filled; supplemental patterns added later are
            // stored in this same map object, which the definition holds.
            final Map<String, Pattern> supplementalRulesMap = new HashMap<>(16);
            requestDefinition.setSupplementalRulesMap(supplementalRulesMap);
            final Properties properties = ruleFile.getProperties();
            // The order of these names is not specified, so each key must be handled without
            // relying on another key seen earlier.
            final Set<String> propertyNames = properties.stringPropertyNames();
            
            for (String name : propertyNames) {
                propertyName = name;
                property = properties.getProperty(propertyName);
                
                if (setPattern(ruleFile, propertyName, property, requestDefinition, supplementalRulesMap)) {
                    continue;
                }
            }
        } catch (PatternSyntaxException e) {
            // Raised by any Pattern.compile in the matcher chain; the value is passed through
            // LogUtils.cleanLog before it is logged.
            LOG.error("[WSF-CheckEngine] Invalid regex syntax {} in rule file: {}.",
                    LogUtils.cleanLog(property), ruleFile);
            throw new RuleDefinitionIllegalException("Invalid regex syntax in rule file.", e);
        } catch (NumberFormatException e) {
            // Raised by the parse helpers for threshold and limit keys, e.g. zippedPathMaxDepth=0
            // or zippedFilenameMaxLen=abc.
            LOG.error("[WSF-CheckEngine] The property {} is configured wrong value {} in rule file: {}.",
                    propertyName, LogUtils.cleanLog(property), ruleFile);
            throw new RuleDefinitionIllegalException(
                "Property (" + propertyName + ") config error in rule file: " + ruleFile, e);
        }
    }

    /**
     * Handles the five direct regex keys by compiling the value into the matching slot; any other
     * key goes on to setParamPattern, whose result is returned.
     */
    private boolean setPattern(RuleFile ruleFile, String propertyName, String property, 
                    RequestDefinition requestDefinition, final Map<String, Pattern> supplementalRulesMap)
                    throws RuleDefinitionIllegalException {
        
        if (KEY_SERVLET_PATH.equals(propertyName)) {
            requestDefinition.setServletPathPattern(Pattern.compile(property));
        } else if (KEY_COOKIE_NAME_ANY.equals(propertyName)) {
            requestDefinition.setCookieValuePattern(Pattern.compile(property));
        } else if (KEY_QUERY_STRING.equals(propertyName)) {
            requestDefinition.setQueryStringPattern(Pattern.compile(property));
        } else if (KEY_PARAM_NAME_ANY.equals(propertyName)) {
            requestDefinition.setRequestParamValuePattern(Pattern.compile(property));
        } else if (KEY_HEADER_NAME_ANY.equals(propertyName)) {
            requestDefinition.setHeaderValuePattern(Pattern.compile(property));
        } else {
            return setParamPattern(ruleFile, propertyName, property, requestDefinition, supplementalRulesMap);
        }

        return false;
    }

    /**
     * Returns true only when a prefilter, zip-bomb or zip-content helper took the key; the helpers
     * check disjoint keys, so the || chain stops at the one match.
     */
    private boolean setParamPattern(RuleFile ruleFile, String propertyName, String property, 
                    RequestDefinition requestDefinition, final Map<String, Pattern> supplementalRulesMap)
                    throws RuleDefinitionIllegalException {
        if (parsePrefilter(propertyName, property, requestDefinition)
                        || parseZipBombThreshold(propertyName, property, requestDefinition, ruleFile)
                        || parseZipContent(propertyName, property, requestDefinition)) {
            return true;
        }
        
        if (PERMISSION_DTD.equals(propertyName)) {
            // Trimmed, then true only for "true" in any case, e.g. " TRUE " is true and "yes" is
            // false.
            requestDefinition.setPermissionDTD(Boolean.parseBoolean(property.trim()));
        } else if (propertyName.startsWith(SUPPLEMENTAL_CHECK_RULES)) {
            supplementalRulesMap.put(propertyName, Pattern.compile(property));
        } else {
            // Keys handled elsewhere, such as enabled and description read in checkRuleFile, also
            // reach here and are only logged at debug level.
            LOG.debug("[WSF-CheckEngine] Unknown property name, property name is {} in the rule file: {}.", 
                            propertyName, ruleFile.getName());
        }
        
        return false;
    }

    /**
     * Each prefilter key passes its raw text to WordDictionaryClass.createInstance and stores the
     * result in the matching slot.
     */
    private boolean parsePrefilter(String propertyName, String property, RequestDefinition requestDefinition) {
        if (KEY_SERVLET_PATH_PREFILTER.equals(propertyName)) {
            requestDefinition.setServletPathPrefilter(WordDictionaryClass.createInstance(property));
            return true;
        }

        if (KEY_QUERY_STRING_PREFILTER.equals(propertyName)) {
            requestDefinition.setQueryStringPrefilter(WordDictionaryClass.createInstance(property));
            return true;
        }

        if (KEY_HEADER_NAME_ANY_PREFILTER.equals(propertyName)) {
            requestDefinition.setHeaderValuePrefilter(WordDictionaryClass.createInstance(property));
            return true;
        }

        if (KEY_COOKIE_NAME_ANY_PREFILTER.equals(propertyName)) {
            requestDefinition.setCookieValuePrefilter(WordDictionaryClass.createInstance(property));
            return true;
        }

        if (KEY_PARAM_NAME_ANY_PREFILTER.equals(propertyName)) {
            requestDefinition.setRequestParamValuePrefilter(WordDictionaryClass.createInstance(property));
            return true;
        }
        
        return false;
    }

    private boolean parseZipBombThreshold(String propertyName, String property, 
                    RequestDefinition requestDefinition, RuleFile ruleFile) throws RuleDefinitionIllegalException {
        
        // The value must be positive and at most 8796093022207; "0" throws NumberFormatException,
        // which is caught in parseruleFile.
        if (KEY_ZIPBOMB_THRESHOLD_TOTAL_SIZE.equals(propertyName)) {
            requestDefinition.setZipBombThresholdTotalSize(RequestDefinitionContainer.parsePositiveLong(property));
            // The value is stored before this range check, so an oversized value such as
            // 8796093022208 is set and then rejected with RuleDefinitionIllegalException, which
            // bypasses the NumberFormatException catch.
            if (requestDefinition.getZipBombThresholdTotalSize() > 8796093022207L) {
                LOG.error("[WSF-CheckEngine] The property {} is configured wrong value {} in rule file: {}.",
                        propertyName, LogUtils.cleanLog(property), ruleFile);
                throw new RuleDefinitionIllegalException(
                    "Property (" + propertyName + ") config error in rule file: " + ruleFile);
            }

            return true;
        }

        if (KEY_ZIPBOMB_THRESHOLD_FILE_COUNT.equals(propertyName)) {
            // The file count must be a positive int; "0" or a value over Integer.MAX_VALUE throws
            // NumberFormatException.
            requestDefinition.setZipBombThresholdFileCount(RequestDefinitionContainer.parsePositiveInt(property));
            return true;
        }

        return false;
    }

    /**
     * Three positive int limits and two name regexes; bad numbers or regexes throw up to
     * parseruleFile, which wraps them.
     */
    private boolean parseZipContent(String propertyName, String property, RequestDefinition requestDefinition) {
        if (KEY_ZIPCONTENT_FILENAME_MAX_LEN.equals(propertyName)) {
            requestDefinition.setZippedFilenameMaxLen(RequestDefinitionContainer.parsePositiveInt(property));
            return true;
        }

        if (KEY_ZIPCONTENT_PATH_MAX_LEN.equals(propertyName)) {
            requestDefinition.setZippedPathMaxLen(RequestDefinitionContainer.parsePositiveInt(property));
            return true;
        }

        if (KEY_ZIPCONTENT_PATH_MAX_DEPTH.equals(propertyName)) {
            requestDefinition.setZippedPathMaxDepth(RequestDefinitionContainer.parsePositiveInt(property));
            return true;
        }

        if (KEY_ZIPCONTENT_VALID_FILENAME.equals(propertyName)) {
            requestDefinition.setZippedFileNamePattern(Pattern.compile(property));
            return true;
        }

        if (KEY_ZIPCONTENT_VALID_FOLDER_NAME.equals(propertyName)) {
            requestDefinition.setZippedFolderNamePattern(Pattern.compile(property));
            return true;
        }
        
        return false;
    }

    /**
     * Returns the inherited map itself, so callers see later registrations and can change the
     * container's contents.
     */
    public Map<String, BaseDefinitionClass> getDefinitionMap() {
        return definitionMap;
    }

    /**
     * Factory for a BadRequestDefinition with the given enabled flag, identification and
     * description.
     */
    protected RequestDefinition createRequestDefinition(boolean enabled, String identification, 
                    String description) {
        return new BadRequestDefinition(enabled, identification, description);
    }

    private RequestDefinition checkRuleFile(RuleFile ruleFile) throws RuleDefinitionIllegalException {
        Properties properties = ruleFile.getProperties();
        String fileName = ruleFile.getName();
        // A missing key defaults to enabled; otherwise only a trimmed, case-insensitive "true"
        // enables, so "false", "no" and "" all disable.
        boolean enabled = "true".equalsIgnoreCase(properties.getProperty("enabled", "true").trim());
        String description = properties.getProperty("description");
       
        // Description is the only required key; without it the file is rejected before any
        // definition is registered.
        if (description == null) {
            throw new RuleDefinitionIllegalException(
                "Description property (description) not found in rule file: " + ruleFile);
        }
        
        // The full entry name is the identification, while the map key below is only the base
        // name.
        RequestDefinition requestDefinition = new BadRequestDefinition(enabled, fileName, description);
        
        // The forward slash is checked first: "rules/sql.properties" gives "sql.properties",
        // "rules\\xss.properties" gives "xss.properties", and a name with neither separator, such
        // as "sql.properties", is rejected.
        if (fileName.lastIndexOf('/') != -1) {
            fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
        } else if (fileName.lastIndexOf('\\') != -1) {
            fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
        } else {
            throw new RuleDefinitionIllegalException("The name of Rule files are not right.");
        }

        // put replaces an earlier definition with the same base name, so with "a/x.properties" and
        // "b/x.properties" only the file parsed last stays in the map.
        super.definitionMap.put(fileName, requestDefinition);

        return requestDefinition;
    }
}
