/*
 * Declares MapStruct mappings between annotation DTOs, the DocNoteDo entity and query objects;
 * MapStruct generates the implementation, reached through INSTANCE. Most fields map by name, while
 * the named default methods adjust selected fields: the end time and search key of
 * QueryHomeNoteDto, and the timestamps of imported Excel rows. List methods apply the matching
 * single-object mapping to each element.
 */
package com.huawei.support.icslite.business.docnote.mapper;

import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnote.constant.DocNoteConstants;
import com.huawei.support.icslite.business.docnote.dto.DocNoteDto;
import com.huawei.support.icslite.business.docnote.dto.DocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.LiteDocNoteExcelDto;
import com.huawei.support.icslite.business.docnote.dto.QueryHomeNoteDto;
import com.huawei.support.icslite.docnote.dto.DocNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHdxNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryHomeNoteDo;
import com.huawei.support.icslite.docnote.dto.QueryIcsNoteDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

/**
 * 结构属性转换器
 *
 */
@Mapper
public interface DocNoteConverter {
    /**
     * Mappers.getMapper loads the MapStruct-generated implementation; callers share this instance.
     */
    DocNoteConverter INSTANCE = Mappers.getMapper(DocNoteConverter.class);

    /**
     * 转化实体
     *
     * @param docNoteDo 批注实体
     * @return 返回结果
     */
    DocNoteDto domainToDto(DocNoteDo docNoteDo);

    /**
     * 转化集合实体
     *
     * @param docNoteDos 批注实体
     * @return 返回结果
     */
    List<DocNoteDto> domainToDtoList(List<DocNoteDo> docNoteDos);

    /**
     * 转化实体
     *
     * @param docNoteDto 批注DTO
     * @return 批注Do
     */
    DocNoteDo domainToDo(DocNoteDto docNoteDto);

    /**
     * docNoteDto转QueryIcsNoteDo
     *
     * @param docNoteDto 参数实体
     * @return 实体
     */
    QueryIcsNoteDo domainToIcsQueryDo(DocNoteDto docNoteDto);

    /**
     * docNoteDto转QueryHdxNoteDo
     *
     * @param docNoteDto 参数实体
     * @return 实体
     */
    QueryHdxNoteDo domainToHdxQueryDo(DocNoteDto docNoteDto);

    /**
     * QueryHomeNoteDto转QueryHomeNoteDo
     *
     * @param queryHomeNoteDto 参数实体
     * @return 实体
     */
    @Mappings({
        // Only endTime and searchNoteKey are transformed; the other query fields are copied by
        // name.
        @Mapping(source = "endTime", target = "endTime", qualifiedByName = "convertEndTimeString"),
        @Mapping(source = "searchNoteKey", target = "searchNoteKey", qualifiedByName = "addFuzzyQuerySign")
    })
    QueryHomeNoteDo domainToQueryDo(QueryHomeNoteDto queryHomeNoteDto);

    /**
     * 将查询结束时间的"天"转换为下一天的零点
     *
     * @param dateStr 结束时间字符串
     * @return 结束时间
     */
    @Named("convertEndTimeString")
    default String convertEndTimeString(String dateStr) {
        // Blank input yields an empty string, not null.
        if (StringUtils.isBlank(dateStr)) {
            return "";
        }

        // Only a day-only value is changed: it is parsed with DAY_TIME_FORMATTER, moved forward
        // one day and printed with SECOND_TIME_FORMATTER, so the end bound falls at the start of
        // the following day and covers the whole named day; a value with a time part passes
        // through unchanged.
        if (!DateUtils.isDayFormat(dateStr)) {
            return dateStr;
        }

        // 到下一天的零点
        return DateUtils.formatDateToString(DateUtils.plusNumDays(DateUtils.parseStringToDate(dateStr,
            DateUtils.DAY_TIME_FORMATTER), 1), DateUtils.SECOND_TIME_FORMATTER);
    }

    /**
     * Wraps a non-blank key in FUZZY_QUERY_PERCENT on both sides, so key abc becomes the constant,
     * abc, then the constant again; a blank key becomes an empty string, so no wildcard-only
     * pattern is built.
     */
    @Named("addFuzzyQuerySign")
    default String addFuzzyQuerySign(String searchNoteKey) {
        if (StringUtils.isBlank(searchNoteKey)) {
            return "";
        }

        return DocNoteConstants.FUZZY_QUERY_PERCENT + searchNoteKey + DocNoteConstants.FUZZY_QUERY_PERCENT;
    }

    /**
     * 实体类转DTO
     *
     * @param docNoteDo 实体类
     * @return DTO
     */
    LiteDocNoteExcelDto domainToExcelDto(DocNoteDo docNoteDo);

    /**
     * 实体类集合转DTO集合
     *
     * @param docNoteDos 实体类集合
     * @return DTO集合
     */
    List<LiteDocNoteExcelDto> domainToExcelDtoList(List<DocNoteDo> docNoteDos);

    /**
     * DocNoteExcelDto转实体类
     *
     * @param excelDto Excel DTO
     * @return 实体类
     */
    @Mappings({
        // Both timestamps go through convertNotMatchDateStr; all other fields copy by name.
        @Mapping(source = "createTime", target = "createTime", qualifiedByName = "convertNotMatchDateStr"),
        @Mapping(source = "lastModifyTime", target = "lastModifyTime", qualifiedByName = "convertNotMatchDateStr")
    })
    DocNoteDo excelDtoToDomain(DocNoteExcelDto excelDto);

    /**
     * DocNoteExcelDtoList转实体类List
     *
     * @param excelDtoList Excel DTO集合
     * @return 实体类集合
     */
    List<DocNoteDo> excelDtoToDomainList(List<DocNoteExcelDto> excelDtoList);

    /**
     * LiteDocNoteExcelDto转实体类
     *
     * @param excelDto Excel DTO
     * @return 实体类
     */
    @Mappings({
        // Same timestamp handling as excelDtoToDomain, applied to the lite row type.
        @Mapping(source = "createTime", target = "createTime", qualifiedByName = "convertNotMatchDateStr"),
        @Mapping(source = "lastModifyTime", target = "lastModifyTime", qualifiedByName = "convertNotMatchDateStr")
    })
    DocNoteDo liteExcelDtoToDomain(LiteDocNoteExcelDto excelDto);

    /**
     * LiteDocNoteExcelDtoList转实体类List
     *
     * @param excelDtoList Excel DTO集合
     * @return 实体类集合
     */
    List<DocNoteDo> liteExcelDtoToDomainList(List<LiteDocNoteExcelDto> excelDtoList);

    /**
     * 时间转换,当不满足时间前后端格式时，创建当前时间
     *
     * @param dateStr 时间
     * @return 转换时间
     */
    @Named("convertNotMatchDateStr")
    default String convertNotMatchDateStr(String dateStr) {
        // A blank or non-second-format value becomes the current time as formatted by
        // parseLongToString; the two timestamps read the clock separately, so they may differ
        // slightly.
        if (StringUtils.isBlank(dateStr) || !DateUtils.isSecondFormat(dateStr)) {
            return DateUtils.parseLongToString(System.currentTimeMillis());
        }
        // Well-formed second-format strings are returned as they are, not reformatted.
        return dateStr;
    }
}
