package com.huawei.support.icslite.docnote.service;

import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHdxNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHomeNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryIcsNoteDo;

import java.util.List;

/**
 * 功能描述: 文档注释
 */

public interface DocNoteService {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 添加注释
     *
     * @param docNoteDo
     */
    int add(DocNoteDo docNoteDo);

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
     * 批量删除批注
     *
     * @param remarkIds
     */
    int delBatch(List<String> remarkIds);

    /**
     * 批量获取ICS专题注释数据
     *
     * @param docNoteDo
     * @return List<DocNoteDo>
     */
    List<DocNoteDo> getIcsTopicNote(QueryIcsNoteDo docNoteDo);

    /**
     * 批量获取HDX专题注释数据
     *
     * @param docNoteDo
     * @return List<DocNoteDo>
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
     * HDX counterpart of getIcsNoteTopicId.
     */
    List<DocNoteDo> getHdxNoteTopicId();

    /**
     * Takes no arguments and returns product data as DocNoteDo rows.
     */
    List<DocNoteDo> getProduct();

    /**
     * 分页查询主页面批注接口
     *
     * @param queryHomeNoteDo
     */
    List<DocNoteDo> getHomeNotes(QueryHomeNoteDo queryHomeNoteDo);

    /**
     * 获取主页批注总条数
     *
     * @param queryHomeNoteDo
     */
    int getHomeNoteSize(QueryHomeNoteDo queryHomeNoteDo);

    /**
     * Returns every note without paging. Use getHomeNotes with getHomeNoteSize when results must
     * be split into pages.
     */
    List<DocNoteDo> getAllDocNotes();

    /**
     * Takes a list of notes to insert or update in one call, unlike the mapper, which writes one
     * note at a time.
     */
    void insertOrUpdateDocNotes(List<DocNoteDo> update);

    /**
     * Looks notes up by the same remark IDs that del and delBatch accept.
     */
    List<DocNoteDo> getDocNotesByRemarkIds(List<String> remarkIds);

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
