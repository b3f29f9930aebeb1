package com.huawei.support.icscbb.commonsearch.searchdb.mapper;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * ics 索引表
 *
 */
@Repository
public interface IcsIndexMapper {
    /**
     * 创建索引表
     */
    void createIndexTb();

    /**
     * 创建表索引
     */
    void createTbIndex();

    /**
     * 添加索引信息
     *
     * @param icsIndexDo 索引信息实体类
     * @return 添加成功为1
     */
    int addIndex(IcsIndexDo icsIndexDo);

    /**
     * 添加索引信息
     *
     * @param icsIndexDos 索引信息实体类list
     */
    void addBatchIndex(List<IcsIndexDo> icsIndexDos);

    /**
     * 根据文档id查询索引信息
     *
     * @param docId 文档id
     * @return 文档的索引信息
     */
    List<IcsIndexDo> selectIndex(String docId);

    /**
     * 查询文档的引用文档信息
     *
     * @param params 文档和主文档
     * @return 文档的引用文档信息
     */
    IcsIndexDo selectMainLibIndex(Map<String, Object> params);

    /**
     * 查询所有制作索引文档id
     *
     * @return 所有制作索引的文档id
     */
    List<String> selectAllIndex();

    /**
     * 根据docid，删除索引
     *
     * @param docId 文档id
     * @return 删除成功返回1
     */
    int deleteIndex(String docId);

    /**
     * 删除所有索引
     *
     * @return 删除的数量
     */
    int deleteAll();

    /**
     * Like the HDX mapper's updateSeq, it takes no arguments and returns nothing, so callers have
     * no count to check. IcsIndexService declares no matching method, so the service handler never
     * reaches it.
     */
    void updateSeq();

    /**
     * 修改索引的制作状态和错误信息
     *
     * @param params 制作信息
     * @return 修改成功为1
     */
    int updateIndex(Map<String, Object> params);

    /**
     * 修改索引的制作进度
     *
     * @param params 进度信息
     * @return 修改成功为1
     */
    int updateProcessrate(Map<String, Object> params);

    /**
     * 删除中心库文档和子库文档之间的关联关系
     *
     * @param params 文档和主文档
     * @return 删除成功为1
     */
    int deleteRefIndex(Map<String, Object> params);

    /**
     * 根据文档id查询索引信息
     *
     * @param docIds 手册文档id
     * @return 手册文档索引信息
     */
    List<IcsIndexDo> selectByDodIds(List<String> docIds);


    /**
     * 修改制作理由库索引的过程中，软件版本不一致就更新
     *
     * @param params 制作信息
     * @return 修改成功为1
     */
    int updateIndexDir(Map<String, Object> params);
}
