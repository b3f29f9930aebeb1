package com.huawei.support.icslite.business.index.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Index operations for ICS documents. Tasks are queued in batches asynchronously and run as
 * thread-pool tasks, not passed to a child process.
 */
public interface IcsIndexBusiness {
    /**
     * 创建索引表
     */
    void createIndexTb();

    /**
     * 添加索引
     *
     * @param docId 文档id
     */
    boolean create(String docId);

    /**
     * 批量异步添加索引
     *
     * @param docIds 文档id list
     */
    void batchAddIndex(Collection<String> docIds);

    /**
     * 删除索引
     *
     * @param docId 文档id
     */
    int delete(String docId);

    /**
     * 查询已加载未建立索引的文档，重新加入建索引队列
     */
    void verifyIndex();

    /**
     * 异步创建线程任务
     *
     * @param taskId 任务id
     * @param taskType 任务类型
     * @return 是否成功
     */
    boolean createThreadPoolTask(String taskId, String taskType);

    /**
     * 查询加载索引进度
     *
     * @return 已加载索引进度
     */
    Map<String, String> selectIndexProgress();

    /**
     * 重新建立索引
     *
     * @param docIds 文档id
     */
    void recreate(List<String> docIds);
}
