/*
 * Handles notes on HDX library documents. Each doc-based call first resolves the document through
 * HdxManageServiceHandler and gives up with 0, an empty list or false when it is unknown; it then
 * copies library id, version (blank becomes "") and language onto the DTO or a query object and
 * calls DocNoteServiceHandler. Notes read back pass through handleSetDocNoteDto to gain a toc doc
 * id and HTML encoding. The singleton holds no fields.
 */
package com.huawei.support.icslite.business.docnote.service.impl;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.support.icslite.business.docnote.mapper.DocNoteConverter;
import com.huawei.support.icslite.business.docnote.service.DocNoteStrategy;
import com.huawei.support.icslite.business.docnote.util.DocNoteUtils;
import com.huawei.support.icslite.business.libmanage.serviceimpl.HdxManageServiceHandler;
import com.huawei.support.icslite.docnote.dto.QueryHdxNoteDo;
import com.huawei.support.icslite.docnote.service.impl.DocNoteServiceHandler;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class HdxDocNoteStrategyHandler extends DocNoteStrategy{
    private HdxDocNoteStrategyHandler() {
    }

    public static HdxDocNoteStrategyHandler getInstance() {
        return HdxDocNoteStrategyHandlerHolder.INSTANCE;
    }

    // 根据docId 来设置产品信息
    @Override
    public int addNote(DocNoteDto docNoteDto) {
        // 1.获取hdx 基本信息
        HdxContentDo hdxDo = HdxManageServiceHandler.getInstance().getHdx(docNoteDto.getTocDocId());
        if (Objects.isNull(hdxDo)) {
            return 0;
        }
        // 2.设置产品信息
        docNoteDto.setLibId(hdxDo.getLibId()).setLibV(StringUtils.defaultIfBlank(hdxDo.getLibV(), ""))
            .setLang(hdxDo.getLang()).setIssueDate(hdxDo.getIssueDate()).setProductName(hdxDo.getProductName())
            .setProductV(hdxDo.getProductV()).setLibName(hdxDo.getLibName()).setLibType("HDX").
            setCreateTime(DateUtils.parseLongToString(System.currentTimeMillis()))
            .setLastModifyTime(DateUtils.parseLongToString(System.currentTimeMillis()))
            .setRemarkId(DocNoteUtils.createRemarkId()).setDeleteFlag(DocNoteConstants.NOT_DELETED);
        // The caller's DTO is mutated: it now carries library data, libType "HDX", a fresh remark
        // id and the not-deleted flag; the result is what the service's add returns.
        return DocNoteServiceHandler.getInstance().add(DocNoteConverter.INSTANCE.domainToDo(docNoteDto));
    }

    @Override
    public List<DocNoteDto> getTopicNote(DocNoteDto docNoteDto) {
        // 1.获取hdx 基本信息
        HdxContentDo hdxDo = HdxManageServiceHandler.getInstance().getHdx(docNoteDto.getTocDocId());
        if (Objects.isNull(hdxDo)) {
            return Collections.emptyList();
        }
        // 2.设置产品信息
        docNoteDto.setLibId(hdxDo.getLibId()).setLibV(StringUtils.defaultIfBlank(hdxDo.getLibV(), ""))
            .setLang(hdxDo.getLang());
        // 3.查询主题批注
        List<DocNoteDto> docNoteDtoList = DocNoteConverter.INSTANCE.domainToDtoList(
            DocNoteServiceHandler.getInstance()
                .getHdxTopicNote(DocNoteConverter.INSTANCE.domainToHdxQueryDo(docNoteDto)));
        docNoteDtoList.forEach(this::handleSetDocNoteDto);
        return docNoteDtoList;
    }

    @Override
    public void handleSetDocNoteDto(DocNoteDto docNoteDto) {
        // The toc doc id is set before encoding rewrites the library and product fields, so the id
        // helpers read the stored, unencoded values.
        docNoteDto.setTocDocId(getHdxTocDocId(docNoteDto));
        super.encodeDocNote(docNoteDto);
    }

    @Override
    public boolean isContainNotes(String docId) {
        // Notes count if they share the document's library id, version and language; docId is not
        // part of the query, so any note in that library edition matches.
        HdxContentDo hdxDo = HdxManageServiceHandler.getInstance().getHdx(docId);
        if (Objects.isNull(hdxDo)) {
            return false;
        }

        QueryHdxNoteDo queryHdxNoteDo = new QueryHdxNoteDo();
        queryHdxNoteDo.setLibId(hdxDo.getLibId());
        queryHdxNoteDo.setLibV(StringUtils.defaultIfBlank(hdxDo.getLibV(), ""));
        queryHdxNoteDo.setLang(hdxDo.getLang());
        return DocNoteServiceHandler.getInstance().getHdxNote(queryHdxNoteDo).size() > 0;
    }

    @Override
    public List<String> getNoteTopicId() {
        List<DocNoteDto> docNoteDos =
            DocNoteConverter.INSTANCE.domainToDtoList(DocNoteServiceHandler.getInstance().getHdxNoteTopicId());
        // Keys are toc doc id and topic id joined by "_", deduplicated in first-seen order; toc id
        // T with topic 7 gives "T_7".
        return docNoteDos.stream().map(docNoteDto -> (getHdxTocDocId(docNoteDto) + "_" + docNoteDto.getTopicId()))
            .distinct().collect(Collectors.toList());
    }

    private String getHdxTocDocId(DocNoteDto docNoteDto) {
        // docId以ICS开头时按ICS库中的hdx处理
        if (StringUtils.startsWith(docNoteDto.getDocId(), "ICS")) {
            return DocNoteUtils.getHdxInIcsDocId(docNoteDto);
        }
        return DocNoteUtils.createHdxId(docNoteDto);
    }

    private static class HdxDocNoteStrategyHandlerHolder {
        private static final HdxDocNoteStrategyHandler INSTANCE = new HdxDocNoteStrategyHandler();
    }

}
