/*
 * Loads the validation XML files of one configuration directory into maps kept by
 * AbstractRuleFileLoad. loadConfigFile checks that the directory in path can be read and, when it
 * cannot, falls back to a "validate" directory under a JVM system property. It then parses, in
 * this order, the validator files, the common config file, the template files and the rule files,
 * picking each group by name prefix and the .xml suffix. Only rule files are required: missing
 * validator or template files are just logged, and a broken common config file is logged and
 * skipped.
 */
package com.huawei.security.validator.config;

import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;
import com.huawei.security.validator.util.WSFSaxRead;

import java.io.File;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.slf4j.Logger;

/**
 * 加载路径下的校验文件。
 */
public final class LoadConfigFile extends AbstractRuleFileLoad {
    /**
     * Initial capacity shared by the two maps created in loadConfigFile.
     */
    private static final int VALIDATE_PARAM_MAP_SIZE = 128;
    /**
     * log
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();
    /**
     * 自定义配置文件路径
     */
    private static String customDirectory = System.getProperty("com.huawei.security.validator");

    /**
     * File names are appended straight onto path, so path is expected to end with a separator, as
     * the fallback path does; for example, "/conf/validate/" plus "validate-rule-a.xml".
     */
    @Override
    public void loadConfigFile() throws ValidateException {
        // 检查配置文件的路径是否可读，不可读时改用自定义目录。
        File file = FileUtil.getFile(path);
        // The fallback applies only when the first path is unreadable and the property is set. It
        // rewrites the shared path field, so every later parse step reads from the new directory;
        // for example, "/opt/cfg" becomes "/opt/cfg/validate/" on Unix.
        if (!file.canRead() && customDirectory != null) {
            path = customDirectory + File.separator + "validate" + File.separator;
            file = FileUtil.getFile(path);
        }
        // This check runs again after any fallback, so an unreadable fallback directory also fails
        // the load.
        if (!file.canRead()) {
            LOG.error("[WSF-ParamValidate] The specified configuration file path may not exist.");
            throw new ValidateException("The specified validator configuration file path may not exist.");
        }
        // Both maps are replaced before any parsing, so a repeated call starts from empty maps.
        validateParamMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
        validateRuleSizeMap = new HashMap<>(VALIDATE_PARAM_MAP_SIZE);
        // 解析validate-validator
        parseCombinedValidators(file);
        // 解析validate-common-config.xml。
        parseCommonConfig();
        // 添加validate-template模板
        parseTemplate(file);
        // 添加ValidatorRule
        parseValidateRule(file);
    }

    /**
     * 解析validate-common-config.xml文件
     */
    private void parseCommonConfig() {
        try {
            LOG.debug("[WSF-ParamValidate] Begin parse validate-common-config.xml.");
            // The common config always has this fixed name inside the directory.
            File file = FileUtil.getFile(path + "validate-common-config.xml");
            WSFSaxRead reader = new WSFSaxRead();
            Document document = reader.read(file);
            // The directory path is passed on along with the parsed document.
            parseCommonConfigXml(document, path);
            LOG.debug("[WSF-ParamValidate] End parse validate-common-config.xml.");
        } catch (DocumentException ex) {
            // The exception is swallowed, so loading goes on to templates and rules without the
            // common config.
            LOG.error("[WSF-ParamValidate] Parse validate-common-config.xml occur exception: DocumentException.");
        }
    }

    /**
     * 解析validate-template模板文件
     *
     * @param file 配置目录
     */
    private void parseTemplate(File file) throws ValidateException {
        // 获取指定目录下所有的xml配置文件数组
        String[] fileNames = file.list((dir, name) -> name.startsWith("validate-template") && name.endsWith(".xml"));
        // Having no template file is not an error; the method just logs and returns.
        if (EmptyUtils.isEmpty(fileNames)) {
            LOG.info("[WSF-ParamValidate] Have not found validate-template file.");
            return;
        }
        LOG.info("[WSF-ParamValidate] The validate-template files length is {}.", fileNames.length);
        try {
            WSFSaxRead reader = new WSFSaxRead();
            // One reader is reused for every file. A failing file stops the rest, but files
            // handled before it are already applied. File.list gives no guaranteed order, so the
            // order files are processed in can differ between systems.
            for (String fileName : fileNames) {
                LOG.debug("[WSF-ParamValidate] Begin parse validate-template: {}.", fileName);
                Document document = reader.read(FileUtil.getFile(path + fileName));
                parseParamTemplate(document.getRootElement());
                LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", fileName);
            }
        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-template file occur exception: DocumentException.");
            throw new ValidateException("Parse validate-template file occur exception.", ex);
        }
    }

    /**
     * 解析validate-validator文件
     *
     * @param file 配置目录
     */
    private void parseCombinedValidators(File file) throws ValidateException {
        // Any name with this prefix and suffix qualifies; for example,
        // "validate-validator-user.xml" is picked up.
        String[] fileNames = file.list((dir, name) -> name.startsWith("validate-validator") && name.endsWith(".xml"));
        if (EmptyUtils.isEmpty(fileNames)) {
            LOG.info("[WSF-ParamValidate] Have not found validate-validator file.");
            return;
        }
        LOG.info("[WSF-ParamValidate] The validate-validator files length is {}.", fileNames.length);
        try {
            WSFSaxRead reader = new WSFSaxRead();
            for (String fileName : fileNames) {
                LOG.debug("[WSF-ParamValidate] Begin parse validate-validator: {}.", fileName);
                Document document = reader.read(FileUtil.getFile(path + fileName));
                parseValidatorsTemplates(document.getRootElement());
                LOG.debug("[WSF-ParamValidate] End parse validate-template: {}.", fileName);
            }
        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-validator file occur exception: DocumentException.");
            throw new ValidateException("Parse validate-validator file occur exception.", ex);
        }
    }

    /**
     * 解析validate-rule文件
     *
     * @param file 配置目录
     */
    private void parseValidateRule(File file) throws ValidateException {
        String[] fileNames = file.list((dir, name) -> name.startsWith("validate-rule") && name.endsWith(".xml"));
        // Unlike the other groups, finding no rule file fails the whole load.
        if (EmptyUtils.isEmpty(fileNames)) {
            LOG.error("[WSF-ParamValidate] Can't find xml file with prefix validate-rule.");
            throw new ValidateException("Can't find xml file with prefix validate-rule.");
        }
        LOG.info("[WSF-ParamValidate] The validate-rule files length is {}.", fileNames.length);
        try {
            WSFSaxRead reader = new WSFSaxRead();
            for (String fileName : fileNames) {
                LOG.debug("[WSF-ParamValidate] Begin parse validate-rule: {}.", fileName);
                Document document = reader.read(FileUtil.getFile(path + fileName));
                // Rule files are parsed last, after the validators, common config and templates
                // have been read.
                addParamValidators(document.getRootElement());
                LOG.debug("[WSF-ParamValidate] End parse validate-rule: {}.", fileName);
            }
        } catch (DocumentException ex) {
            LOG.error("[WSF-ParamValidate] Parse validate-rule file occur exception: DocumentException.");
            throw new ValidateException("Parse validate-rule file occur exception.", ex);
        }
    }
}
