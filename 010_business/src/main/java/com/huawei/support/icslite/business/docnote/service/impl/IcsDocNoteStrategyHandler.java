/*
 * Handles notes on ICS library documents, looking each document up through IcsManageServiceHandler
 * by docId and stopping with 0, an empty list or false when none is found. A found document
 * supplies project id, version (blank becomes ""), language and issue date for storing and
 * querying notes through DocNoteServiceHandler. Returned notes pass through handleSetDocNoteDto
 * for a gray flag, toc doc id and HTML encoding.
 */
package com.huawei.support.icslite.business.docnote.service.impl;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.support.icslite.business.docnote.mapper.DocNoteConverter;
import com.huawei.support.icslite.business.docnote.service.DocNoteStrategy;
import com.huawei.support.icslite.business.docnote.util.DocNoteUtils;
import com.huawei.support.icslite.business.libmanage.serviceimpl.IcsManageServiceHandler;
import com.huawei.support.icslite.docnote.dto.QueryIcsNoteDo;
import com.huawei.support.icslite.docnote.service.impl.DocNoteServiceHandler;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class IcsDocNoteStrategyHandler extends DocNoteStrategy {

    private IcsDocNoteStrategyHandler() {
    }

    public static IcsDocNoteStrategyHandler getInstance() {
        return IcsDocNoteStrategyHandlerHolder.INSTANCE;
    }

    @Override
    public int addNote(DocNoteDto docNoteDto) {
        // 1.获取ics 基本信息
        IcsContentDo icsDo = IcsManageServiceHandler.getInstance().getIcsDo(docNoteDto.getDocId());
        // Unknown docId: nothing is written and 0 is returned.
        if (Objects.isNull(icsDo)) {
            return 0;
        }
        // 2.设置产品信息
        docNoteDto.setProjectId(icsDo.getProjectid()).setLibId(icsDo.getLibId())
            .setPidId(docNoteDto.getMainPidId())
            .setLibV(StringUtils.defaultIfBlank(icsDo.getLibV(), ""))
            .setLang(icsDo.getLang()).setIssueDate(icsDo.getIssueDate())
            .setProductName(icsDo.getProductName()).setProductV(icsDo.getProductV())
            .setLibName(icsDo.getLibName()).setLibType("ICS").
            setCreateTime(DateUtils.parseLongToString(System.currentTimeMillis()))
            .setLastModifyTime(DateUtils.parseLongToString(System.currentTimeMillis()))
            .setRemarkId(DocNoteUtils.createRemarkId()).setDeleteFlag(DocNoteConstants.NOT_DELETED);
        // Besides the library data, the DTO's pidId is copied from its own mainPidId, libType
        // becomes "ICS" and a fresh remark id is set; the caller sees all these changes.
        return DocNoteServiceHandler.getInstance().add(DocNoteConverter.INSTANCE.domainToDo(docNoteDto));
    }

    @Override
    public List<DocNoteDto> getTopicNote(DocNoteDto docNoteDto) {
        // 1.获取ics 基本信息
        IcsContentDo icsDo = IcsManageServiceHandler.getInstance().getIcsDo(docNoteDto.getDocId());
        if (Objects.isNull(icsDo)) {
            return Collections.emptyList();
        }
        // 2.设置产品信息
        docNoteDto.setProjectId(icsDo.getProjectid()).setLibV(StringUtils.defaultIfBlank(icsDo.getLibV(), ""))
            .setLang(icsDo.getLang()).setIssueDate(icsDo.getIssueDate());
        // 3.查询主题批注
        List<DocNoteDto> docNoteDtoList = DocNoteConverter.INSTANCE.domainToDtoList(
            DocNoteServiceHandler.getInstance()
                .getIcsTopicNote(DocNoteConverter.INSTANCE.domainToIcsQueryDo(docNoteDto)));
        // The query above used project id, version, language and issue date from the document plus
        // whatever else the caller's DTO held; libId is not refreshed here, unlike the HDX path.
        // Each result is then finished in place.
        docNoteDtoList.forEach(this::handleSetDocNoteDto);
        return docNoteDtoList;
    }

    @Override
    public void handleSetDocNoteDto(DocNoteDto docNoteDto) {
        // Gray flag, then toc doc id, then encoding: encoding runs last so the helpers read
        // unencoded library and product fields.
        DocNoteUtils.setIcsGrayFlag(docNoteDto);
        docNoteDto.setTocDocId(DocNoteUtils.getIcsDocId(docNoteDto));
        super.encodeDocNote(docNoteDto);
    }

    @Override
    public boolean isContainNotes(String docId) {
        // Notes match by project id, version, issue date and language; docId is not in the query,
        // so any note of the same project edition counts.
        IcsContentDo ics = IcsManageServiceHandler.getInstance().getIcsDo(docId);
        if (Objects.isNull(ics)) {
            return false;
        }
        QueryIcsNoteDo queryIcsNoteDo = new QueryIcsNoteDo();
        queryIcsNoteDo.setProjectId(ics.getProjectid());
        queryIcsNoteDo.setLibV(StringUtils.defaultIfBlank(ics.getLibV(), ""));
        queryIcsNoteDo.setIssueDate(ics.getIssueDate());
        queryIcsNoteDo.setLang(ics.getLang());
        return DocNoteServiceHandler.getInstance().getIcsNote(queryIcsNoteDo).size() > 0;
    }

    @Override
    public List<String> getNoteTopicId() {
        List<DocNoteDto> docNoteDos =
            DocNoteConverter.INSTANCE.domainToDtoList(DocNoteServiceHandler.getInstance().getIcsNoteTopicId());
        // distinct also merges every note whose doc id comes back blank into one "" entry; doc id
        // D with topic 7 gives "D_7".
        return docNoteDos.stream().map(this::getIcsTopicKey).distinct().collect(Collectors.toList());
    }

    private String getIcsTopicKey(DocNoteDto docNoteDto) {
        String docId = DocNoteUtils.getIcsDocId(docNoteDto);
        return StringUtils.isBlank(docId) ? "" : docId + "_" + docNoteDto.getTopicId();
    }

    private static class IcsDocNoteStrategyHandlerHolder {
        private static final IcsDocNoteStrategyHandler INSTANCE = new IcsDocNoteStrategyHandler();
    }
}
