/*
 * Migration handler for the old CRL settings file in the user-data directory. It maps six old keys
 * to their new config keys through the template's convertSingleKey, and the template then merges
 * the result into the main config.
 */
package com.huawei.support.icslite.config.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.common.constant.ConfigKeyConstants;

import org.apache.commons.lang3.ObjectUtils;

public class MigrationCrlConfigHandler extends MigrationHandlerTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(MigrationCrlConfigHandler.class);

    /**
     * Old key names as they appear in the old file; each maps to the ConfigKeyConstants entry on
     * the matching convertSingleKey line below.
     */
    private static final String OLD_KEY_CRL_UPDATESTATUS = "updateStatus";
    private static final String OLD_KEY_CRL_VERSION = "version";
    private static final String OLD_KEY_CRL_LASTMODIFY_DATE = "lastModifyDate";
    private static final String OLD_KEY_CRL_AUTO_UPGRADE = "autoUpgrade";
    private static final String OLD_KEY_CRL_DOWNLOADURL = "downloadUrl";
    private static final String OLD_KEY_CRL_DOWNLOAD_SAVEPATH = "path";

    /**
     * The path is resolved once, when the broker's init creates this handler, not when the
     * migration runs.
     */
    public MigrationCrlConfigHandler() {
        this.oldConfigFilePath = IcsCommonServiceHandler.getInstance()
            .getComponentFilePath(CommonConstants.USERDATA_DIR, "crlConfig.properties");
    }

    @Override
    protected void convertOldConfigKeys() {
        // oldConfigProps stays null when the old file is missing. ObjectUtils.isEmpty is true for
        // null and for an empty Properties, so conversion stops and the template's save finds
        // nothing to store.
        if (ObjectUtils.isEmpty(oldConfigProps)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Migration old config error. oldConfigProps empty.");
            return;
        }

        // Each key is converted independently, and a missing or blank old value is skipped.
        // Example: a file with updateStatus=1 and no version yields only CRL_UPDATESTATUS=1.
        convertSingleKey(OLD_KEY_CRL_UPDATESTATUS, ConfigKeyConstants.CRL_UPDATESTATUS);
        convertSingleKey(OLD_KEY_CRL_VERSION, ConfigKeyConstants.CRL_VERSION);
        convertSingleKey(OLD_KEY_CRL_LASTMODIFY_DATE, ConfigKeyConstants.CRL_LASTMODIFY_DATE);
        convertSingleKey(OLD_KEY_CRL_AUTO_UPGRADE, ConfigKeyConstants.CRL_AUTO_UPGRADE);
        convertSingleKey(OLD_KEY_CRL_DOWNLOADURL, ConfigKeyConstants.CRL_DOWNLOADURL);
        convertSingleKey(OLD_KEY_CRL_DOWNLOAD_SAVEPATH, ConfigKeyConstants.CRL_DOWNLOAD_SAVEPATH);
    }
}
