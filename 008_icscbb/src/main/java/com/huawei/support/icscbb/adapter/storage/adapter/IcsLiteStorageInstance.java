/*
 * Supplies the single IcsLiteStorage object that backs IcsLiteStorageAdapter.INSTANCE, created
 * lazily through the holder idiom.
 */
package com.huawei.support.icscbb.adapter.storage.adapter;

import com.huawei.support.icscbb.adapter.storage.service.impl.IcsLiteStorage;

public class IcsLiteStorageInstance {
    private IcsLiteStorageInstance() {
    }

    private static class IcsLiteStorageInstanceHolder {
        /**
         * Built once, when getInstance first touches this holder class.
         */
        private static final IcsLiteStorageAdapter INSTANCE = new IcsLiteStorage();
    }

    public static IcsLiteStorageAdapter getInstance() {
        return IcsLiteStorageInstanceHolder.INSTANCE;
    }
}
