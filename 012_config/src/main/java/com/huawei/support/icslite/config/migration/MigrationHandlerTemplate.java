/*
 * Base for the old-config migration handlers. The final doMigration fixes the order: load the old
 * file into oldConfigProps, let the subclass copy values into convertedConfigProps, then merge
 * those into ConfigDao and store. Each handler instance keeps its own state in these fields.
 * convertedConfigProps is never cleared, so values from an earlier run on the same instance would
 * be saved again.
 */
package com.huawei.support.icslite.config.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.config.dao.ConfigDao;
import com.huawei.support.icslite.config.util.ConfigUtil;

import java.io.File;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public abstract class MigrationHandlerTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(MigrationHandlerTemplate.class);
    /**
     * Empty until a subclass constructor sets the old file's location.
     */
    String oldConfigFilePath = "";
    /**
     * Null until loadOldConfig reads an existing file; it stays null when the file is missing.
     */
    Properties oldConfigProps;
    Properties convertedConfigProps = new Properties();

    protected void loadOldConfig() {
        final File configFile = FileUtils.getFile(oldConfigFilePath);

        if (!configFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Migration old config error. old configFile not exist.");
            return;
        }

        // Left as whatever PropertiesUtils returns, which subclasses check with
        // ObjectUtils.isEmpty before converting.
        oldConfigProps = PropertiesUtils.getPropertiesByFile(configFile);
    }

    protected abstract void convertOldConfigKeys();

    protected void saveConvertedConfig() {
        // Nothing converted means ConfigDao is not touched and the config is not written.
        if (convertedConfigProps.isEmpty()) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Migration old config , convertedConfigProps empty.");
            return;
        }
        // addConfig overwrites, so migrated values replace any current values for the same keys.
        // Example: a current DOWNLOAD_MAX_SPEED=0 with a migrated 512 ends as 512.
        ConfigDao.getInstance().addConfig(convertedConfigProps);
        ConfigUtil.storeIcsLiteConfig();
    }

    protected final void doMigration() {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Do config migration , oldConfigFile is {0} .",
                new Object[]{this.oldConfigFilePath.replaceAll("^.*\\\\","")});
        loadOldConfig();
        convertOldConfigKeys();
        saveConvertedConfig();
    }

    /**
     * Callers must have confirmed oldConfigProps is non-null. A value that fails
     * ConfigUtil.isValueLegal is logged and skipped, and a blank value is skipped silently.
     */
    protected void convertSingleKey(String oldKey, String newKey) {
        final String value = oldConfigProps.getProperty(oldKey);

        if(!ConfigUtil.isValueLegal(value)){
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Config migration , convertSingleKey error,old value illegal ,value = {0}",
                    new Object[] {value});
            return;
        }

        if (StringUtils.isNotBlank(value)) {
            convertedConfigProps.remove(oldKey);
            convertedConfigProps.setProperty(newKey, value);
        }
    }
}
