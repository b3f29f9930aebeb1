/*
 * Migration handler for the old download settings file in the user-data directory. It maps four
 * old keys (concurrency number, save path, speed and speed type) to their new config keys. The
 * shared template then merges them into the main configuration.
 */
package com.huawei.support.icslite.config.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.common.constant.ConfigKeyConstants;

import org.apache.commons.lang3.ObjectUtils;

public class MigrationDownloadConfigHandler extends MigrationHandlerTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(MigrationDownloadConfigHandler.class);

    private static final String OLD_DOWNLOAD_KEY_NUMBER = "number";
    private static final String OLD_DOWNLOAD_KEY_PATH = "path";
    private static final String OLD_DOWNLOAD_KEY_SPEED = "speed";
    private static final String OLD_DOWNLOAD_KEY_SPEEDTYPE = "speedtype";

    /**
     * Package-private, so only code in this package, such as the broker's init, creates it; the
     * path is fixed at that point.
     */
    MigrationDownloadConfigHandler() {
        oldConfigFilePath = IcsCommonServiceHandler.getInstance().getComponentFilePath(CommonConstants.USERDATA_DIR,
                "downloadConfig.properties");
    }

    @Override
    protected void convertOldConfigKeys() {
        // Covers both a missing old file, where oldConfigProps is null, and an empty one.
        if (ObjectUtils.isEmpty(oldConfigProps)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Migration old config error. oldConfigProps empty.");
            return;
        }
        convertSingleKey(OLD_DOWNLOAD_KEY_NUMBER, ConfigKeyConstants.DOWNLOAD_MAX_CONCURRENCY_NUM);
        // "path" also appears as an old key in the CRL handler, but each handler reads only its
        // own file, so the two values do not mix.
        convertSingleKey(OLD_DOWNLOAD_KEY_PATH, ConfigKeyConstants.DOWNLOAD_FILE_SAVE_PATH);
        convertSingleKey(OLD_DOWNLOAD_KEY_SPEED, ConfigKeyConstants.DOWNLOAD_MAX_SPEED);
        convertSingleKey(OLD_DOWNLOAD_KEY_SPEEDTYPE, ConfigKeyConstants.DOWNLOAD_SPEED_TYPE);
    }
}
