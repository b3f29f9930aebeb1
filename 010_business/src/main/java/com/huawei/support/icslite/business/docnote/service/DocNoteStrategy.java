package com.huawei.support.icslite.business.docnote.service;

import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.wsf.core.HWEncoder;

import java.util.List;

/**
 * Per-library note behavior. Implementations are singletons shared across all calls.
 */
public abstract class DocNoteStrategy {

    public abstract int addNote(DocNoteDto docNoteDto);

    public abstract List<DocNoteDto> getTopicNote(DocNoteDto docNoteDto);

    public abstract void handleSetDocNoteDto(DocNoteDto docNoteDto);

    public abstract boolean isContainNotes(String docId);

    public abstract List<String> getNoteTopicId();

    /**
     * Rewrites seven text fields in place with HTML encoding. This is not idempotent: "&" becomes
     * "&amp;" and then "&amp;amp;" on a second call, so run it once per DTO.
     */
    public void encodeDocNote(DocNoteDto docNoteDto) {
        // 对info 中的数据进行编码
        docNoteDto.setTitle(HWEncoder.encodeForHTML(docNoteDto.getTitle()));
        docNoteDto.setContent(HWEncoder.encodeForHTML(docNoteDto.getContent()));
        // 产品有关字段
        docNoteDto.setLibName(HWEncoder.encodeForHTML(docNoteDto.getLibName()));
        docNoteDto.setLibV(HWEncoder.encodeForHTML(docNoteDto.getLibV()));
        docNoteDto.setLibId(HWEncoder.encodeForHTML(docNoteDto.getLibId()));
        docNoteDto.setProductName(HWEncoder.encodeForHTML(docNoteDto.getProductName()));
        docNoteDto.setProductV(HWEncoder.encodeForHTML(docNoteDto.getProductV()));
    }
}
