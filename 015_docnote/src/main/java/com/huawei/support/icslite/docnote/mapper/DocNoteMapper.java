package com.huawei.support.icslite.docnote.mapper;

import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHdxNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHomeNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryIcsNoteDo;

import java.util.List;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * 文档批注
 *
 */
@Repository
public interface DocNoteMapper {
    /**
     * 创建表
     */
    void createTb() throws DataIntegrityViolationException;

    /**
     * 创建表索引
     */
    void createTbIndex();

    /**
     * 添加注释
     *
     * @param docNoteDo
     */
    int add(DocNoteDo docNoteDo);

    /**
     * 批量获取ICS专题注释数据
     *
     * @param docNoteDo
     */
    List<DocNoteDo> getIcsTopicNote(QueryIcsNoteDo docNoteDo);

    /**
     * 批量获取HDX专题注释数据
     *
     * @param docNoteDo
     */
    List<DocNoteDo> getHdxTopicNote(QueryHdxNoteDo docNoteDo);

    /**
     * 批量获取ICS键值查询接口注释数据
     *
     * @param docNoteDo
     */
    List<DocNoteDo> getIcsNote(QueryIcsNoteDo docNoteDo);

    /**
     * 单个获取HDX批注
     *
     * @param docNoteDo
     * @return doNoteDo实体
     */
    List<DocNoteDo> getHdxNote(QueryHdxNoteDo docNoteDo);

    /**
     * 获取专题ID
     *
     * @return docNoteDoList
     */
    List<DocNoteDo> getIcsNoteTopicId();

    /**
     * HDX counterpart of getIcsNoteTopicId, returning rows that carry the topic IDs of HDX notes.
     */
    List<DocNoteDo> getHdxNoteTopicId();


    /**
     * Takes no filter or paging arguments. Results come back as DocNoteDo rows.
     */
    List<DocNoteDo> getProduct();

    /**
     * Unpaged read of every note. getHomeNotes is the paged alternative.
     */
    List<DocNoteDo> getAllDocNotes();

    /**
     * Keyed by remark ID, the same key del and delBatch take, so a lookup can run before a batch
     * delete with the same list.
     */
    List<DocNoteDo> getDocNotesByRemarkIds(List<String> remarkIds);

    /**
     * 分页查询主页面批注
     *
     * @param queryHomeNoteDo
     * @return List<DocNoteDo>
     */
    List<DocNoteDo> getHomeNotes(QueryHomeNoteDo queryHomeNoteDo);

    /**
     * 获取主页批注总条数
     *  @param queryHomeNoteDo
     */
    int getHomeNoteSize(QueryHomeNoteDo queryHomeNoteDo);

    /**
     * 修改备注
     *
     * @param docNoteDo
     */
    int update(DocNoteDo docNoteDo);

    /**
     * 修改hdx所用字段
     *
     * @param docNoteDo
     */
    int updateHdxFlag(DocNoteDo docNoteDo);

    /**
     * 修改ics所用字段
     *
     * @param docNoteDo
     */
    int updateIcsFlag(DocNoteDo docNoteDo);

    /**
     * 删除单个注释
     *
     * @param remarkId
     */
    int del(String remarkId);

    /**
     * 批量删除
     *
     * @param remarkIds
     */
    int delBatch(List<String> remarkIds);

    /**
     * Handles one note per call. The service's insertOrUpdateDocNotes takes a whole list.
     */
    void insertOrUpdateDocNote(DocNoteDo docNoteDo);

    /**
     * 删除全部notes
     */
    void deleteAll();

    /**
     * 批量插入
     *
     * @param list notes
     * @return 插入的行数
     */
    int addBatch(List<DocNoteDo> list);
}
