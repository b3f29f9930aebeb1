package com.huawei.support.icscbb.commonsearch.searchdb.mapper;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * HDX索引表
 *
 */
@Repository
public interface HdxIndexMapper {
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
     * @param hdxIndexDo 索引信息实体类
     * @return 添加成功为1
     */
    int addIndex(HdxIndexDo hdxIndexDo);

    /**
     * 添加索引信息
     *
     * @param hdxDoList 索引信息实体类list
     */
    void addBatchIndex(List<HdxIndexDo> hdxDoList);

    /**
     * 根据手册文件的doc id查询出其详细信息
     *
     * @param docId 手册文档的id
     * @return 出其详细信息
     */
    HdxIndexDo selectIndex(String docId);

    /**
     * 查询所有索引数据
     *
     * @return 所有索引数据
     */
    List<HdxIndexDo> selectAllIndex();

    /**
     * 根据手册文档id，删除索引
     *
     * @param docId 手册文档id
     * @return 删除成功为1
     */
    int deleteIndex(String docId);

    /**
     * 删除所有索引
     *
     * @return 删除的数量
     */
    int deleteAll();

    /**
     * 根据手册文档的doc id，修改制作索引状态和信息
     *
     * @param params 修改信息
     * @return 修改成功返回1
     */
    int updateIndex(Map<String, Object> params);

    /**
     * 根据手册文档的doc id，更新制作索引的进度
     *
     * @param params 进度信息
     * @return 修改成功为1
     */
    int updateProcessrate(Map<String, Object> params);

    /**
     * 查询指定id中完成索引制作的文档id
     *
     * @param docIds 手册文档id
     * @return 完成索引制作的文档id
     */
    List<String> selectDocIds(List<String> docIds);

    /**
     * 查询指定文档id对应的索引目录
     *
     * @param docIds 手册文档id
     * @return 文档id对应的目录
     */
    List<String> selectIndexDirByDocId(List<String> docIds);


    /**
     * start is the position of the first row and len is the number of rows to return, matching the
     * service's paging method.
     */
    List<HdxIndexDo> selectByPage(int start, int len);

    /**
     * 查询索引总数
     *
     * @return 索引总数
     */
    int queryTotalNums();

    /**
     * Updates from a whole entity rather than a parameter map. The int result follows the other
     * update methods, where 1 means success.
     */
    int update(HdxIndexDo hdxIndexDo);

    /**
     * Takes no arguments and returns nothing, so callers get no row count to check.
     * HdxIndexService declares no matching method.
     */
    void updateSeq();
}
