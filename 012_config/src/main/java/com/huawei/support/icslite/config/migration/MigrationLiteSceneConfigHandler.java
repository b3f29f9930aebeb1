/*
 * Migration handler for the old scene file, whose name comes from
 * ConfigFileNameConstants.SCENE_PROPERTIES_FILE_NAME, in the user-data directory. It copies its
 * single scene value to SYSTEM_ICS_SCENE, and the template then merges that into the main
 * configuration.
 */
package com.huawei.support.icslite.config.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.common.constant.ConfigFileNameConstants;
import com.huawei.support.icslite.config.common.constant.ConfigKeyConstants;

import org.apache.commons.lang3.ObjectUtils;

public class MigrationLiteSceneConfigHandler extends MigrationHandlerTemplate {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(MigrationLiteSceneConfigHandler.class);

    private static final String OLD_SYSTEM_KEY_SCENE = "scene";

    MigrationLiteSceneConfigHandler() {
        oldConfigFilePath = IcsCommonServiceHandler.getInstance().getComponentFilePath(CommonConstants.USERDATA_DIR,
                ConfigFileNameConstants.SCENE_PROPERTIES_FILE_NAME);
    }

    @Override
    protected void convertOldConfigKeys() {
        // Missing or empty old file: nothing is converted and the template skips saving.
        if (ObjectUtils.isEmpty(oldConfigProps)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Migration old config error. oldConfigProps empty.");
            return;
        }

        // A non-blank, legal scene value, such as scene=x, becomes SYSTEM_ICS_SCENE=x and then
        // overwrites the current value when it is merged.
        convertSingleKey(OLD_SYSTEM_KEY_SCENE, ConfigKeyConstants.SYSTEM_ICS_SCENE);
    }
}
