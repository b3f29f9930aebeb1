/*
 * Converts doc note records between the domain form DocNoteDo, the service-side DocNoteDto, the
 * query objects for three note searches and two spreadsheet row shapes, copying fields one setter
 * at a time. Every single-object method returns null for a null input. Each list method builds its
 * result by calling the matching single-object method once per element, in order. Only three kinds
 * of value are reshaped rather than copied: the home query's end time, its search key, and the
 * create and modify times read from spreadsheet rows, each through a helper inherited from
 * DocNoteConverter. The class has no fields, so its methods can be called in any order.
 */
package com.huawei.support.icslite.business.docnote.mapper;

import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.support.icslite.business.docnote.dto.DocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.LiteDocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.QueryHomeNoteDto;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHdxNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHomeNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryIcsNoteDo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; each call creates a new target object and fills it only from the getters of its
 * source.
 */
public class DocNoteConverterImpl implements DocNoteConverter {

    /**
     * Copies all 22 note fields, including the delete and show flags, so the DTO mirrors the
     * stored record; domainToDo writes the same 22 fields in the other direction.
     */
    @Override
    public DocNoteDto domainToDto(DocNoteDo docNoteDo) {
        // A null record yields null rather than an empty DTO, so callers must check the result
        // before using it.
        if ( docNoteDo == null ) {
            return null;
        }

        DocNoteDto docNoteDto = new DocNoteDto();

        docNoteDto.setDocId( docNoteDo.getDocId() );
        docNoteDto.setRemarkId( docNoteDo.getRemarkId() );
        docNoteDto.setTitle( docNoteDo.getTitle() );
        docNoteDto.setContent( docNoteDo.getContent() );
        docNoteDto.setLastModifyTime( docNoteDo.getLastModifyTime() );
        docNoteDto.setLibId( docNoteDo.getLibId() );
        docNoteDto.setLibV( docNoteDo.getLibV()  );
        docNoteDto.setLibName( docNoteDo.getLibName() );
        docNoteDto.setMainPidId( docNoteDo.getMainPidId() );
        docNoteDto.setPidId( docNoteDo.getPidId() );
        docNoteDto.setTopicId( docNoteDo.getTopicId() );
        docNoteDto.setTopicUrl( docNoteDo.getTopicUrl() );
        docNoteDto.setProductName( docNoteDo.getProductName() );
        docNoteDto.setProductV( docNoteDo.getProductV() );
        docNoteDto.setRemarkPosition( docNoteDo.getRemarkPosition() );
        docNoteDto.setLibType( docNoteDo.getLibType() );
        docNoteDto.setIssueDate( docNoteDo.getIssueDate() );
        docNoteDto.setLang( docNoteDo.getLang() );
        docNoteDto.setProjectId( docNoteDo.getProjectId() );
        docNoteDto.setCreateTime( docNoteDo.getCreateTime() );
        docNoteDto.setDeleteFlag( docNoteDo.getDeleteFlag() );
        docNoteDto.setShowFlag( docNoteDo.getShowFlag() );

        return docNoteDto;
    }

    /**
     * A null list returns null, but a null element is kept as a null entry because domainToDto
     * maps it to null; for example [a, null] becomes [dto(a), null].
     */
    @Override
    public List<DocNoteDto> domainToDtoList(List<DocNoteDo> docNoteDos) {
        if ( docNoteDos == null ) {
            return null;
        }

        // Sizing the list to the source size avoids regrowth; the result keeps the source order
        // and length.
        List<DocNoteDto> list = new ArrayList<>( docNoteDos.size() );
        for ( DocNoteDo docNoteDo : docNoteDos ) {
            list.add( this.domainToDto( docNoteDo ) );
        }

        return list;
    }

    /**
     * Sets the same 22 fields as domainToDto, reading from the DTO and writing to a new record, so
     * the delete and show flags travel in both directions.
     */
    @Override
    public DocNoteDo domainToDo(DocNoteDto docNoteDto) {
        if ( docNoteDto == null ) {
            return null;
        }

        DocNoteDo docNoteDo = new DocNoteDo();

        docNoteDo.setDocId( docNoteDto.getDocId() );
        docNoteDo.setRemarkId( docNoteDto.getRemarkId() );
        docNoteDo.setLibId( docNoteDto.getLibId() );
        docNoteDo.setLibV( docNoteDto.getLibV() );
        docNoteDo.setLibName( docNoteDto.getLibName() );
        docNoteDo.setMainPidId( docNoteDto.getMainPidId() );
        docNoteDo.setPidId( docNoteDto.getPidId() );
        docNoteDo.setTopicId( docNoteDto.getTopicId() );
        docNoteDo.setTitle( docNoteDto.getTitle() );
        docNoteDo.setContent( docNoteDto.getContent() );
        docNoteDo.setLastModifyTime( docNoteDto.getLastModifyTime() );
        docNoteDo.setRemarkPosition( docNoteDto.getRemarkPosition() );
        docNoteDo.setLibType( docNoteDto.getLibType() );
        docNoteDo.setIssueDate( docNoteDto.getIssueDate() );
        docNoteDo.setTopicUrl( docNoteDto.getTopicUrl() );
        docNoteDo.setProductName( docNoteDto.getProductName() );
        docNoteDo.setProductV( docNoteDto.getProductV() );
        docNoteDo.setLang( docNoteDto.getLang() );
        docNoteDo.setProjectId( docNoteDto.getProjectId() );
        docNoteDo.setCreateTime( docNoteDto.getCreateTime() );
        docNoteDo.setDeleteFlag( docNoteDto.getDeleteFlag() );
        docNoteDo.setShowFlag( docNoteDto.getShowFlag() );

        return docNoteDo;
    }

    /**
     * Builds the ICS note lookup from seven fields: library version, language, topic id, topic
     * URL, project id, issue date and pid id. Every other DTO field is dropped.
     */
    @Override
    public QueryIcsNoteDo domainToIcsQueryDo(DocNoteDto docNoteDto) {
        if ( docNoteDto == null ) {
            return null;
        }

        QueryIcsNoteDo queryIcsNoteDo = new QueryIcsNoteDo();

        queryIcsNoteDo.setLibV( docNoteDto.getLibV() );
        queryIcsNoteDo.setLang( docNoteDto.getLang() );
        queryIcsNoteDo.setTopicId( docNoteDto.getTopicId() );
        queryIcsNoteDo.setTopicUrl( docNoteDto.getTopicUrl() );
        queryIcsNoteDo.setProjectId( docNoteDto.getProjectId() );
        queryIcsNoteDo.setIssueDate( docNoteDto.getIssueDate() );
        queryIcsNoteDo.setPidId( docNoteDto.getPidId() );

        return queryIcsNoteDo;
    }

    /**
     * The HDX query carries only five fields and uses the library id in place of the project id,
     * issue date and pid id that the ICS query takes.
     */
    @Override
    public QueryHdxNoteDo domainToHdxQueryDo(DocNoteDto docNoteDto) {
        if ( docNoteDto == null ) {
            return null;
        }

        QueryHdxNoteDo queryHdxNoteDo = new QueryHdxNoteDo();

        queryHdxNoteDo.setLibV( docNoteDto.getLibV() );
        queryHdxNoteDo.setLang( docNoteDto.getLang() );
        queryHdxNoteDo.setTopicId( docNoteDto.getTopicId() );
        queryHdxNoteDo.setTopicUrl( docNoteDto.getTopicUrl() );
        queryHdxNoteDo.setLibId( docNoteDto.getLibId() );

        return queryHdxNoteDo;
    }

    /**
     * Maps the home page filter; the paging values start and pageSize, and the product name and
     * version, pass through unchanged.
     */
    @Override
    public QueryHomeNoteDo domainToQueryDo(QueryHomeNoteDto queryHomeNoteDto) {
        if ( queryHomeNoteDto == null ) {
            return null;
        }

        QueryHomeNoteDo queryHomeNoteDo = new QueryHomeNoteDo();

        // The end time goes through convertEndTimeString, while the start time a few lines below
        // is copied as given, so only the upper bound of the time range is reshaped.
        queryHomeNoteDo.setEndTime( convertEndTimeString(queryHomeNoteDto.getEndTime()) );
        // The search key is rewritten by addFuzzyQuerySign rather than copied; the raw key from
        // the DTO is not kept on the query object.
        queryHomeNoteDo.setSearchNoteKey( addFuzzyQuerySign(queryHomeNoteDto.getSearchNoteKey()) );
        queryHomeNoteDo.setProductName( queryHomeNoteDto.getProductName() );
        queryHomeNoteDo.setProductV( queryHomeNoteDto.getProductV() );
        queryHomeNoteDo.setStartTime( queryHomeNoteDto.getStartTime() );
        queryHomeNoteDo.setStart( queryHomeNoteDto.getStart() );
        queryHomeNoteDo.setPageSize( queryHomeNoteDto.getPageSize() );

        return queryHomeNoteDo;
    }

    /**
     * Writes 20 of the record's fields into an export row. deleteFlag and showFlag are not
     * exported, so they cannot be recovered from the spreadsheet.
     */
    @Override
    public LiteDocNoteExcelDto domainToExcelDto(DocNoteDo docNoteDo) {
        if ( docNoteDo == null ) {
            return null;
        }

        LiteDocNoteExcelDto liteDocNoteExcelDto = new LiteDocNoteExcelDto();

        liteDocNoteExcelDto.setRemarkId( docNoteDo.getRemarkId() );
        liteDocNoteExcelDto.setTitle( docNoteDo.getTitle() );
        liteDocNoteExcelDto.setContent( docNoteDo.getContent() );
        liteDocNoteExcelDto.setCreateTime( docNoteDo.getCreateTime() );
        liteDocNoteExcelDto.setLastModifyTime( docNoteDo.getLastModifyTime() );
        liteDocNoteExcelDto.setLibId( docNoteDo.getLibId() );
        liteDocNoteExcelDto.setLibV( docNoteDo.getLibV() );
        liteDocNoteExcelDto.setTopicId( docNoteDo.getTopicId() );
        liteDocNoteExcelDto.setTopicUrl( docNoteDo.getTopicUrl() );
        liteDocNoteExcelDto.setLibName( docNoteDo.getLibName() );
        liteDocNoteExcelDto.setProductName( docNoteDo.getProductName() );
        liteDocNoteExcelDto.setProductV( docNoteDo.getProductV() );
        liteDocNoteExcelDto.setRemarkPosition( docNoteDo.getRemarkPosition() );
        liteDocNoteExcelDto.setDocId( docNoteDo.getDocId() );
        liteDocNoteExcelDto.setMainPidId( docNoteDo.getMainPidId() );
        liteDocNoteExcelDto.setPidId( docNoteDo.getPidId() );
        liteDocNoteExcelDto.setProjectId( docNoteDo.getProjectId() );
        liteDocNoteExcelDto.setLibType( docNoteDo.getLibType() );
        liteDocNoteExcelDto.setIssueDate( docNoteDo.getIssueDate() );
        liteDocNoteExcelDto.setLang( docNoteDo.getLang() );

        return liteDocNoteExcelDto;
    }

    /**
     * Follows the same null rules as domainToDtoList: a null list gives null, and a null record
     * gives a null row at the same index.
     */
    @Override
    public List<LiteDocNoteExcelDto> domainToExcelDtoList(List<DocNoteDo> docNoteDos) {
        if ( docNoteDos == null ) {
            return null;
        }

        List<LiteDocNoteExcelDto> list = new ArrayList<>( docNoteDos.size() );
        for ( DocNoteDo docNoteDo : docNoteDos ) {
            list.add( this.domainToExcelDto( docNoteDo ) );
        }

        return list;
    }

    /**
     * Reads only 13 fields from a full spreadsheet row. docId, mainPidId, pidId, libType,
     * issueDate, lang, projectId and both flags are never set here, so they keep whatever values a
     * new DocNoteDo starts with.
     */
    @Override
    public DocNoteDo excelDtoToDomain(DocNoteExcelDto docNoteExcelDto) {
        if ( docNoteExcelDto == null ) {
            return null;
        }

        DocNoteDo docNoteDo = new DocNoteDo();

        // Both timestamps go through convertNotMatchDateStr instead of a direct copy, unlike every
        // other field read from the row.
        docNoteDo.setCreateTime( convertNotMatchDateStr(docNoteExcelDto.getCreateTime()) );
        docNoteDo.setLastModifyTime( convertNotMatchDateStr(docNoteExcelDto.getLastModifyTime()) );
        docNoteDo.setRemarkId( docNoteExcelDto.getRemarkId() );
        docNoteDo.setLibId( docNoteExcelDto.getLibId() );
        docNoteDo.setLibV( docNoteExcelDto.getLibV() );
        docNoteDo.setLibName( docNoteExcelDto.getLibName() );
        docNoteDo.setTopicId( docNoteExcelDto.getTopicId() );
        docNoteDo.setTitle( docNoteExcelDto.getTitle() );
        docNoteDo.setContent( docNoteExcelDto.getContent() );
        docNoteDo.setRemarkPosition( docNoteExcelDto.getRemarkPosition() );
        docNoteDo.setTopicUrl( docNoteExcelDto.getTopicUrl() );
        docNoteDo.setProductName( docNoteExcelDto.getProductName() );
        docNoteDo.setProductV( docNoteExcelDto.getProductV() );

        return docNoteDo;
    }

    /**
     * Applies excelDtoToDomain to each row in order; a null list gives null, and a null row gives
     * a null record.
     */
    @Override
    public List<DocNoteDo> excelDtoToDomainList(List<DocNoteExcelDto> docNoteExcelDtos) {
        if ( docNoteExcelDtos == null ) {
            return null;
        }

        List<DocNoteDo> list = new ArrayList<>( docNoteExcelDtos.size() );
        for ( DocNoteExcelDto docNoteExcelDto : docNoteExcelDtos ) {
            list.add( this.excelDtoToDomain( docNoteExcelDto ) );
        }

        return list;
    }

    /**
     * Reads back the same 20 fields that domainToExcelDto writes, so an exported row imports with
     * those fields set. Only deleteFlag and showFlag are left unset.
     */
    @Override
    public DocNoteDo liteExcelDtoToDomain(LiteDocNoteExcelDto docNoteExcelDto) {
        if ( docNoteExcelDto == null ) {
            return null;
        }

        DocNoteDo docNoteDo = new DocNoteDo();

        // As in excelDtoToDomain, only the two timestamps pass through convertNotMatchDateStr; the
        // remaining 18 fields are copied as read.
        docNoteDo.setCreateTime( convertNotMatchDateStr(docNoteExcelDto.getCreateTime()) );
        docNoteDo.setLastModifyTime( convertNotMatchDateStr(docNoteExcelDto.getLastModifyTime()) );
        docNoteDo.setDocId( docNoteExcelDto.getDocId() );
        docNoteDo.setRemarkId( docNoteExcelDto.getRemarkId() );
        docNoteDo.setLibId( docNoteExcelDto.getLibId() );
        docNoteDo.setLibV( docNoteExcelDto.getLibV() );
        docNoteDo.setLibName( docNoteExcelDto.getLibName() );
        docNoteDo.setMainPidId( docNoteExcelDto.getMainPidId() );
        docNoteDo.setPidId( docNoteExcelDto.getPidId() );
        docNoteDo.setTopicId( docNoteExcelDto.getTopicId() );
        docNoteDo.setTitle( docNoteExcelDto.getTitle() );
        docNoteDo.setContent( docNoteExcelDto.getContent() );
        docNoteDo.setRemarkPosition( docNoteExcelDto.getRemarkPosition() );
        docNoteDo.setLibType( docNoteExcelDto.getLibType() );
        docNoteDo.setIssueDate( docNoteExcelDto.getIssueDate() );
        docNoteDo.setTopicUrl( docNoteExcelDto.getTopicUrl() );
        docNoteDo.setProductName( docNoteExcelDto.getProductName() );
        docNoteDo.setProductV( docNoteExcelDto.getProductV() );
        docNoteDo.setLang( docNoteExcelDto.getLang() );
        docNoteDo.setProjectId( docNoteExcelDto.getProjectId() );

        return docNoteDo;
    }

    /**
     * Import counterpart of domainToExcelDtoList: it builds one record per row and keeps the row
     * order, and a null list gives null.
     */
    @Override
    public List<DocNoteDo> liteExcelDtoToDomainList(List<LiteDocNoteExcelDto> docNoteExcelDtos) {
        if ( docNoteExcelDtos == null ) {
            return null;
        }

        List<DocNoteDo> list = new ArrayList<>( docNoteExcelDtos.size() );
        for ( LiteDocNoteExcelDto liteDocNoteExcelDto : docNoteExcelDtos ) {
            list.add( this.liteExcelDtoToDomain( liteDocNoteExcelDto ) );
        }

        return list;
    }
}
