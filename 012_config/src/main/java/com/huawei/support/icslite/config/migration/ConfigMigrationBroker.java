/*
 * Runs a one-time migration of old per-component properties files into the main configuration.
 * init registers the handlers in a fixed order, and execute runs each handler's doMigration and
 * then records a flag. A later execute that reads the flag as "true" returns early. init must run
 * before execute, or the list is empty and only the flag gets set.
 */
package com.huawei.support.icslite.config.migration;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.config.common.constant.ConfigKeyConstants;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.ArrayList;
import java.util.List;

public class ConfigMigrationBroker {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ConfigMigrationBroker.class);

    /**
     * List order is migration order. Each handler merges through ConfigDao.addConfig, which
     * overwrites, so if two handlers produced the same new key, the later handler's value would
     * remain.
     */
    private final List<MigrationHandlerTemplate> migrationHandlers = new ArrayList<>();

    /**
     * Holder class.
     *
     */
    private static class ConfigMigrationBrokerHolder {
        private static final ConfigMigrationBroker INSTANCE = new ConfigMigrationBroker();

    }

    /**
     * Get instance.
     *
     * @return ConfigMigrationBroker instance
     */
    public static ConfigMigrationBroker getInstance() {
        return ConfigMigrationBrokerHolder.INSTANCE;
    }

    private ConfigMigrationBroker addMigrationHandler(MigrationHandlerTemplate migrationHandler) {
        this.migrationHandlers.add(migrationHandler);
        return this;
    }

    /**
     * Execute Migration.
     */
    public void execute() {
        final String migrated = ConfigServiceHandler.getInstance()
            .getFromFile(ConfigKeyConstants.SYSTEM_OLD_CONFIG_MIGRATED);

        // Only the exact string "true" counts as done; null or any other value runs the migration.
        if ("true".equals(migrated)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Migration old config." +
                    "Old config has migrated.");
            return;
        }

        // Handlers run one after another on the calling thread; each one logs and skips its own
        // missing file or values without stopping the rest.
        migrationHandlers.forEach(MigrationHandlerTemplate::doMigration);

        // Set after every handler has run, whether or not any of them converted a value, so the
        // handlers are attempted only on the first successful execute.
        ConfigServiceHandler.getInstance().set(ConfigKeyConstants.SYSTEM_OLD_CONFIG_MIGRATED, "true");
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Migration old config end.");
    }

    /**
     * Add different handle.
     *
     * @return ConfigMigrationBroker instance
     */
    public ConfigMigrationBroker init() {
        // Each call appends; the chained returns let the five registrations read as one statement.
        addMigrationHandler(new MigrationCrlConfigHandler())
                .addMigrationHandler(new MigrationDownloadConfigHandler())
                .addMigrationHandler(new MigrationIcsLiteSettingConfigHandler())
                .addMigrationHandler(new MigrationNetWorkConfigHandler())
                .addMigrationHandler(new MigrationLiteSceneConfigHandler());
        return this;
    }

}
