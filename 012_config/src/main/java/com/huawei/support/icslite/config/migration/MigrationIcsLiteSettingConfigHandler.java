/*
 * Migration handler for the old general settings file named by
 * CommonConstants.ICS_LITE_SETTINGS_PROPERTIES in the user-data directory. It maps seven old keys,
 * including the HTTP port, the last application paths, the default library path, HTTP IP
 * information and the desktop shortcut setting, to their system config keys. It relies on the
 * template for loading the file and for saving the result.
 */
package com.huawei.support.icslite.config.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.common.constant.ConfigKeyConstants;

import org.apache.commons.lang3.ObjectUtils;

public class MigrationIcsLiteSettingConfigHandler extends MigrationHandlerTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(MigrationIcsLiteSettingConfigHandler.class);

    private static final String OLD_SYSTEM_KEY_HTTP_PORT = "port";
    private static final String OLD_SYSTEM_KEY_OLDAPPLIBRARY_TIPS = "oldAppLibraryTips";
    private static final String OLD_SYSTEM_KEY_LAST_ICS_APPPATH = "lastIcsAppPath";
    private static final String OLD_SYSTEM_KEY_LAST_HDX_APPPATH = "lastHdxAppPath";
    private static final String OLD_SYSTEM_DEFAULT_LIBRARY_PATH = "defaultLibraryPath";
    private static final String OLD_SYSTEM_KEY_OPEN_HTTPIP = "httpIpInfo";
    private static final String OLD_SYSTEM_DESKTOP_SHORTCUT = "desktopShortcut";

    /**
     * The path comes from the shared component-path lookup, so it follows wherever that service
     * places the user-data directory.
     */
    MigrationIcsLiteSettingConfigHandler() {
        oldConfigFilePath = IcsCommonServiceHandler.getInstance().getComponentFilePath(CommonConstants.USERDATA_DIR,
                CommonConstants.ICS_LITE_SETTINGS_PROPERTIES);
    }

    @Override
    protected void convertOldConfigKeys() {
        // The guard prevents convertSingleKey from reading a null oldConfigProps when the settings
        // file was absent.
        if (ObjectUtils.isEmpty(oldConfigProps)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Migration old config error. oldConfigProps empty.");
            return;
        }

        // Each old key is read on its own, so a file holding only port=8080 yields just
        // SYSTEM_HTTP_PORT=8080 and the other six keys keep their existing values.
        convertSingleKey(OLD_SYSTEM_KEY_HTTP_PORT, ConfigKeyConstants.SYSTEM_HTTP_PORT);
        convertSingleKey(OLD_SYSTEM_KEY_OLDAPPLIBRARY_TIPS, ConfigKeyConstants.SYSTEM_OLDAPP_LIBRARY_TIPS);
        convertSingleKey(OLD_SYSTEM_KEY_LAST_ICS_APPPATH, ConfigKeyConstants.SYSTEM_LAST_ICS_APP_PATH);
        convertSingleKey(OLD_SYSTEM_KEY_LAST_HDX_APPPATH, ConfigKeyConstants.SYSTEM_LAST_HDX_APP_PATH);
        convertSingleKey(OLD_SYSTEM_DEFAULT_LIBRARY_PATH, ConfigKeyConstants.SYSTEM_DEFAULT_LIBRARY_PATH);
        convertSingleKey(OLD_SYSTEM_KEY_OPEN_HTTPIP, ConfigKeyConstants.SYSTEM_OPEN_HTTPIP);
        convertSingleKey(OLD_SYSTEM_DESKTOP_SHORTCUT, ConfigKeyConstants.SYSTEM_DESKTOP_SHORTCUT);
    }

}
