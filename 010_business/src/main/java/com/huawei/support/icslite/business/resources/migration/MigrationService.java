package com.huawei.support.icslite.business.resources.migration;

/**
 * 迁移接口
 */
public abstract class MigrationService<T> {
    /**
     * 读取原始数据
     */
    abstract void readOldData();

    /**
     * 迁移原始数据到新的DB存储
     * @return 是否迁移成功
     */
    abstract boolean migrationOldData();

    /**
     * 执行迁移
     */
    abstract void doMigration();
}
