package com.huawei.support.icscbb.commonsearch.searchdb.mapper;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * hdx/ics侧提供的表，查看状态以及进度信息
 *
 */
@Repository
public interface GlobalIndexMapper {
    /**
     * 统计已经完成索引制作的数量
     *
     * @return 已完成数量
     */
    int selectNumOfFinished();

    /**
     * 文档总数量
     *
     * @return 文档总数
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
