package com.huawei.support.icslite.business.docnote.service;

import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.support.icslite.business.docnote.dto.LiteDocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.QueryHomeNoteDto;
import com.huawei.support.icslite.business.docnote.excel.ExcelHeadListener;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Entry point for document notes. addNote, getTopicNote and getNoteTopicId pick a per-library
 * strategy by lib type; the other calls go straight to the note service.
 */
public interface DocNoteBusiness {

    /**
     * 创建表
     */
    void createTb();

    /**
     * 新增批注
     *
     * @param dto 新增批注的对象信息
     * @return 能否新增
     */
    int addNote(DocNoteDto dto);

    /**
     * 获取该批注所在主题下的所有批注
     *
     * @param dto 获取批注用的信息
     * @return 知识库下所有的批注
     */
    List<DocNoteDto> getTopicNote(DocNoteDto dto);

    /**
     * 获取知识库下的所有主题id
     *
     * @param libType 知识库类型
     * @return 主题id
     */
    List<String> getNoteTopicId(String libType);

    /**
     * Maps each product name to its versions, in the order the implementation sorts them.
     */
    Map<String, List<String>> getProduct();

    /**
     * 获取页面显示要用的批注信息
     *
     * @param dto 获取批注用的dto
     * @return 批注信息
     */
    List<DocNoteDto> getHomeNotes(QueryHomeNoteDto dto);

    /**
     * Counts the notes matching the same query that getHomeNotes returns.
     */
    int getHomeNoteSize(QueryHomeNoteDto dto);

    /**
     * 更新批注
     *
     * @param dto 更新批注的对象信息
     * @return 能否成功修改
     */
    int update(DocNoteDto dto);

    /**
     * 删除
     *
     * @param id 批注的remarkId
     * @return 能否成功删除
     */
    int del(String id);

    /**
     * Deletes every note whose remarkId is in the list.
     */
    int delBatch(List<String> remarkId);

    /**
     * True when the document has notes under any library type.
     */
    boolean isContainNotes(String docId);

    /**
     * 查询所有批注
     *
     * @return 导出用的批注信息
     */
    List<LiteDocNoteExcelDto> queryAllDocNotes();

    /**
     * 根据remarkId查询批注
     *
     * @param remarkIds 批注的remarkId
     * @return 导出用的批注信息
     */
    List<LiteDocNoteExcelDto> queryDocNotesByRemarkIds(List<String> remarkIds);

    /**
     * 导入批注
     *
     * @param file 导入的excel
     * @param headList excel表头
     * @return 是否导入成功
     */
    boolean importDocNotes(MultipartFile file, List<String> headList);

    /**
     * Reads the header of the first sheet and returns null when the file cannot be read.
     */
    ExcelHeadListener getExcelInfo(MultipartFile file);
}
