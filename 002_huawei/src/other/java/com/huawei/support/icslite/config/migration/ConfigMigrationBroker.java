/*
 * Runs a one-time migration of old configuration files into the IcsLite config by calling a list
 * of handlers, guarded by a persisted flag. init fills the handler list and has to run before
 * execute, because execute with an empty list still writes the flag, and later runs then skip
 * migration. execute reads the flag straight from the config file, calls each handler's
 * doMigration in list order, and then stores the flag as true.
 */
package com.huawei.support.icslite.config.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.ArrayList;
import java.util.List;

public class ConfigMigrationBroker {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ConfigMigrationBroker.class);

    /**
     * Only init fills this list, and each call to init appends five more handlers, so a second
     * call makes every handler run twice.
     */
    private List<MigrationHandlerTemplate> migrationHandlers = new ArrayList<>();

    private static class ConfigMigrationBrokerHolder {
        // 内部类的单例
        private static final ConfigMigrationBroker INSTANCE = new ConfigMigrationBroker();
    }

    public static ConfigMigrationBroker getInstance() {
        return ConfigMigrationBrokerHolder.INSTANCE;
    }

    private ConfigMigrationBroker addMigrationHandler(MigrationHandlerTemplate migrationHandler) {
        migrationHandlers.add(migrationHandler);
        return this;
    }

    /**
     * 执行配置的迁移
     */
    public void execute() {
        // 1. 读取已迁移标志并判断是否进行过迁移，老配置文件如果不存在，icsLiteConfig.properties中也不会存在true
        String migrated = ConfigServiceHandler.getInstance().getFromFile("system.old.config.migrated");
        // Any value other than the exact string true lets migration run, including the empty
        // string returned when the file or the key is missing.
        if ("true".equals(migrated)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Migration old config.Old config has migrated.");
            return;
        }

        // 2. 过来的迁移handler
        migrationHandlers.forEach(MigrationHandlerTemplate::doMigration);

        // 3. 重置标志
        ConfigServiceHandler.getInstance().set("system.old.config.migrated", "true");
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Migration old config end.");
    }

    /**
     * 初始化迁移处理器列表
     *
     * @return this
     */
    public ConfigMigrationBroker init() {
        addMigrationHandler(new MigrationCrlConfigHandler())
            .addMigrationHandler(new MigrationDownloadConfigHandler())
            .addMigrationHandler(new MigrationIcsLiteSettingConfigHandler())
            .addMigrationHandler(new MigrationNetWorkConfigHandler())
            .addMigrationHandler(new MigrationLiteSceneConfigHandler());
        return this;
    }
}
