package com.huawei.support.icscbb.commonsearch.searchdb.service;

import java.util.List;

/**
 * 查看制作索引的进度和状态管理接口
 *
 */
public interface GlobalIndexService {
    /**
     * 查询当前已完成制作索引的文档数量
     *
     * @return 已完成的数量
     */
    int selectNumOfFinished();

    /**
     * 查询文档总数量
     *
     * @return 文档总数量
     */
    int selectTotal();

    /**
     * 查询制作索引所需要的的文档目录
     *
     * @param docIds 手册文档id
     * @return 每个文档id对应的目录
     */
    List<String> selectIndexDirs(List<String> docIds);
}
