package com.huawei.support.icslite.business.index.service;

/**
 * Index operations keyed by library id rather than document id. Each mutating call reports success
 * as a boolean.
 */
public interface VfIndexBusiness {
    /**
     * 创建索引任务
     *
     * @param libId   lib id
     * @param taskType   任务类型
     * @return boolean   是否成功
     */
    boolean createIndexTask(String libId, String taskType);

    /**
     * 同步文档加载上传
     *
     * @param libId lib id
     * @return 是否成功
     */
    boolean createNewIndexTask(String libId);

    /**
     * 删除文档加载上传
     *
     * @param libId lib id
     * @return 是否成功
     */
    boolean deleteIndex(String libId);

    /**
     * 更新文档加载上传
     *
     * @param libId lib id
     * @return 是否成功
     */
    boolean updateIndex(String libId);

    /**
     * 校验并建立缺失的索引
     */
    void verifyIndex();

    /**
     * 索引升级,将过期索引，添加到索引任务中
     */
    void upgradeIndex();
}
