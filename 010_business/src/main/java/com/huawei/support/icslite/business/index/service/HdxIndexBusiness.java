package com.huawei.support.icslite.business.index.service;

import java.util.List;
import java.util.Map;

/**
 * Index operations for HDX documents: queueing, rebuilding, deletion, periodic verification and
 * progress. HdxIndexBusinessHandler treats startCreateIndex's hdxFileId as a document id.
 */
public interface HdxIndexBusiness {
    /**
     * 添加索引任务
     *
     * @param docId 文档id
     */
    boolean create(String docId);

    /**
     * 添加索引任务, 以便重建索引
     *
     * @param docIds 文档id list
     */
    void recreate(List<String> docIds);

    /**
     * 创建索引表
     */
    void createIndexTb();

    /**
     * 根据文档id，删除索引
     *
     * @param docId 文档id
     * @return 是否成功
     */
    int delete(String docId);

    /**
     * 处理hdx索引定时任务，区分已经存在索引，需要重建的文档。
     */
    void verify();

    /**
     * 创建子进程，将任务参数传递给子进程
     *
     * @param hdxFileId hdx文件id
     * @param taskType 任务类型
     * @return 是否成功
     */
    boolean startCreateIndex(String hdxFileId, String taskType);

    /**
     * 查询加载索引进度
     *
     * @return 查询加载索引进度
     */
    Map<String, String> selectIndexProgress();
}
