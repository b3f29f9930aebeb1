/*
 * Loads the validation configuration when it is packaged inside a jar on the classpath.
 * loadConfigFile resolves the configured resource path (default "validate") to its URL and cuts
 * that URL back to the jar root. It then resets the two inherited rule maps and makes four
 * separate passes over the jar: validator definitions, the common config, parameter templates and
 * finally rule files. Each pass opens the jar through readJarFromUrl, scans every non-directory
 * entry, and hands each matching entry's parsed document to the inherited parse method for that
 * kind. A read or parse failure becomes a ValidateException, which stops any remaining passes.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.Resources;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;

/**
 * 从Jar文件中加载配置文件
 */
public class ClassLoadJarConfigFile extends AbstractRuleFileLoad {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Initial capacity for both rule maps, which are created again on each load.
     */
    private static final int VALIDATE_PARAM_MAP_SIZE = 128;

    /**
     * Length of the "!/" separator, so the cut keeps it and the URL still names the jar root.
     */
    private static final int SUB_STRING_INDEX = 2;

    private static final String DEFAULT_PATH = "validate";

    /**
     * 从jar包中获取到配置文件
     * @throws ValidateException 配置异常
     */
    @Override
    public void loadConfigFile() throws ValidateException {
        // An empty path falls back to DEFAULT_PATH; the field itself is overwritten, so later
        // reads of path see the default.
        if (EmptyUtils.isEmpty(path)) {
            this.path = DEFAULT_PATH;
            LOG.info("[WSF-ParamValidate] Config the path is null, default path is {}.", DEFAULT_PATH);
        }
        String jarPath = path;
        try {
            String urlStr = Resources.getResourceURL(path).toString();
            // Cuts the resource URL to the jar root: for "jar:file:/app/lib/rules.jar!/validate",
            // indexOf("!/") finds the '!', and adding 2 keeps the separator, giving
            // "jar:file:/app/lib/rules.jar!/". Without "!/", indexOf is -1, so the cut keeps only
            // the first character and new URL fails with MalformedURLException.
            jarPath = urlStr.substring(0, urlStr.indexOf("!/") + SUB_STRING_INDEX);
            URL jarUrl = new URL(jarPath);
            // The rule maps are replaced before parsing, so a repeated load starts them empty
            // rather than adding to earlier results.
            validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
            validateRuleSizeMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
            // The four passes run in this fixed order, each reopening the jar and scanning every
            // entry; each later pass runs with whatever the earlier ones have registered.
            parseCombinedValidators(jarUrl);
            parseCommonConfig(jarUrl);
            parseValidateTemplate(jarUrl);
            parseValidateRule(jarUrl);
        } catch (MalformedURLException e) {
            LOG.info("[WSF-ParamValidate] Error jar path.");
            throw new ValidateException("Error jar path");
        } catch (IOException e) {
            LOG.info("[WSF-ParamValidate] Could not find the config JarFile.");
            throw new ValidateException("Could not find the config JarFile");
        }
    }
    /**
     * Parses every non-directory entry whose name ends with validate-common-config.xml, in any
     * folder and with any prefix, so a jar holding several matches parses all of them in entry
     * order. Each document is passed on with a "classpath:" label built from the entry name.
     */
    private void parseCommonConfig(URL jarUrl) throws ValidateException {
        try (JarFile jarFile = readJarFromUrl(jarUrl)) {
            final Enumeration<JarEntry> jarEntries = jarFile.entries();
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                if (entryName.endsWith("validate-common-config.xml")) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
                    // The entry is read through a class-path lookup of its name rather than from
                    // jarFile's own stream.
                    URL entryUrl = Resources.getResourceURL(entryName);
                    Document document = wsfReader.read(entryUrl);
                    parseCommonConfigXml(document, "classpath:" + entryName);
                    LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
                }
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse validate-common-config.xml in jar.", ex);
        }
    }

    /**
     * Same scan as parseCommonConfig, but entries are chosen by the inherited template name check
     * and each root element is registered as a parameter template.
     */
    private void parseValidateTemplate(URL jarUrl) throws ValidateException {
        try (JarFile jarFile = readJarFromUrl(jarUrl)) {
            final Enumeration<JarEntry> jarEntries = jarFile.entries();
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                if (checkTemplatePrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", entryName);
                    URL entryUrl = Resources.getResourceURL(entryName);
                    Document document = wsfReader.read(entryUrl);
                    parseParamTemplate(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", entryName);
                }
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-template file in jar.", ex);
        }
    }

    /**
     * Same scan, choosing entries with the inherited validator name check and passing each root
     * element to parseValidatorsTemplates; loadConfigFile runs this pass first.
     */
    private void parseCombinedValidators(URL jarUrl) throws ValidateException {
        try  (JarFile jarFile = readJarFromUrl(jarUrl)) {
            final Enumeration<JarEntry> jarEntries = jarFile.entries();
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                if (checkValidatorsPrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-validator: {}.", entryName);
                    URL entryUrl = Resources.getResourceURL(entryName);
                    Document document = wsfReader.read(entryUrl);
                    parseValidatorsTemplates(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-validator: {}.", entryName);
                }
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-validator file in jar.", ex);
        }
    }

    /**
     * Last pass: entries accepted by the inherited rule-file check have their root elements handed
     * to addParamValidators.
     */
    private void parseValidateRule(URL jarUrl) throws ValidateException {
        try (JarFile jarFile = readJarFromUrl(jarUrl)) {
            final Enumeration<JarEntry> jarEntries = jarFile.entries();
            SAXReader wsfReader = new WSFSaxRead();
            while (jarEntries.hasMoreElements()) {
                JarEntry entry = jarEntries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                if (checkFilePrefixAndSuffix(entryName)) {
                    LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", entryName);
                    URL entryUrl = Resources.getResourceURL(entryName);
                    Document document = wsfReader.read(entryUrl);
                    addParamValidators(document.getRootElement());
                    LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", entryName);
                }
            }
        } catch (DocumentException | IOException ex) {
            throw new ValidateException("Can't find or parse the validate-rule file in jar.", ex);
        }
    }
    /**
     * Opens the jar named by a jar: URL. openConnection on a "jar:...!/" URL yields a
     * JarURLConnection whose getJarFile gives the whole archive. Any other kind of URL is
     * rejected, and I/O errors are wrapped. The caller closes the returned JarFile through
     * try-with-resources.
     */
    private JarFile readJarFromUrl(URL jarUrl) throws ValidateException {
        try {
            URLConnection connect = jarUrl.openConnection();
            if (connect instanceof JarURLConnection jarConnection) {
                return jarConnection.getJarFile();
            } else {
                throw new ValidateException("The Jar URL isn't correct.");
            }
        } catch (IOException e) {
            throw new ValidateException(e);
        }
    }
}
