package com.huawei.support.icscbb.adapter.storage.adapter;

public interface IcsLiteStorageAdapter {

    /**
     * Resolved once through the lazy holder in IcsLiteStorageInstance, so this is always the
     * IcsLiteStorage implementation.
     */
    IcsLiteStorageAdapter INSTANCE = IcsLiteStorageInstance.getInstance();

    /**
     * 获取全文索引的路径
     *
     * @return 索引路径
     */
    String getIndexPath();

    String getNavPath();

    /**
     * 获取正排序索引的路径
     *
     * @return 正排索引路径
     */
    String getIcsNavPath();

    /**
     * 获取JAVA路径
     *
     * @return JAVA路径
     */
    String getJavaHomePath();
}
