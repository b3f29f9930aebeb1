/*
 * Declares the read, copy and run steps that each migration handler supplies.
 */
package com.huawei.support.icslite.business.resources.kmcmigration;

public abstract class KmcMigrationService<T> {
    T oldData;

    abstract void readOldData();

    abstract boolean migrationOldData();

    abstract void doMigration();
}
