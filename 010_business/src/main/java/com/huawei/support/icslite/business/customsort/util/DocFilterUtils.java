/*
 * Narrows a stream of library records by the criteria in a FilterParamDto. filterLib passes the
 * stream along a fixed chain: library name, product version, library version, issue date, then
 * index progress. Each stage appends a filter only when its criterion is non-blank or non-empty,
 * then calls the next stage. The criteria thus combine with AND, and unset ones let every record
 * through. Since only intermediate filter calls are added, no record is tested until the caller
 * runs a terminal operation.
 */
package com.huawei.support.icslite.business.customsort.util;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.LibCommonDto;
import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.libmanage.utils.CommonLibManageUtils;

import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

public class DocFilterUtils<T extends LibCommonDto> {
    public static <T extends LibCommonDto> Stream<T> filterLib(Stream<T> contentDisplayStream,
                                                               FilterParamDto filterParamDto) {
        // A null stream comes back as null, and a null parameter object returns the stream
        // unfiltered, so callers must handle a null result.
        if (contentDisplayStream == null) {
            return contentDisplayStream;
        }
        if (filterParamDto == null) {
            return contentDisplayStream;
        }

        return filterLibName(contentDisplayStream, filterParamDto);
    }

    private static <T extends LibCommonDto> Stream<T> filterLibName(Stream<T> contentDisplayStream,
                                                                   FilterParamDto filterParamDto) {
        String libNameInput = filterParamDto.getLibNameInput();

        // Blank input (null, empty or whitespace) skips the name test; the match itself is decided
        // by CommonLibManageUtils.isSonStr.
        if (StringUtils.isNotBlank(libNameInput)) {
            return filterProductV(contentDisplayStream
                .filter(libCommonDto -> CommonLibManageUtils.isSonStr(libCommonDto.getLibName(), libNameInput)),
                filterParamDto);
        } else {
            return filterProductV(contentDisplayStream, filterParamDto);
        }
    }

    private static <T extends LibCommonDto> Stream<T> filterProductV(Stream<T> contentDisplayStream,
                                                                    FilterParamDto filterParamDto) {
        List<String> productVs = filterParamDto.getProductVs();

        // Keeps records whose productV passes CommonLibManageUtils.isContain against the selected
        // list; a null or empty list keeps all.
        if (CollectionUtils.isNotEmpty(productVs)) {
            return filterLibV(contentDisplayStream
                .filter(libCommonDto -> CommonLibManageUtils.isContain(productVs, libCommonDto.getProductV())),
                filterParamDto);
        } else {
            return filterLibV(contentDisplayStream, filterParamDto);
        }
    }

    private static <T extends LibCommonDto> Stream<T> filterLibV(Stream<T> contentDisplayStream,
                                                                FilterParamDto filterParamDto) {
        List<String> libVs = filterParamDto.getLibVs();
        // The same pattern applied to library version, using the selected libVs.
        if (CollectionUtils.isNotEmpty(libVs)) {
            return filterIssueDate(contentDisplayStream
                .filter(libCommonDto -> CommonLibManageUtils.isContain(libVs, libCommonDto.getLibV())),
                filterParamDto);
        } else {
            return filterIssueDate(contentDisplayStream, filterParamDto);
        }
    }

    private static <T extends LibCommonDto> Stream<T>
        filterIssueDate(Stream<T> contentDisplayStream, FilterParamDto filterParamDto) {
        String issueDateInput = filterParamDto.getIssueDateInput();
        // The input string is tested against each record's issue date through isSonStr.
        if (StringUtils.isNotBlank(issueDateInput)) {
            return filterIndexProgress(contentDisplayStream
                .filter(libCommonDto -> CommonLibManageUtils.isSonStr(libCommonDto.getIssueDate(), issueDateInput)),
                filterParamDto);
        } else {
            return filterIndexProgress(contentDisplayStream, filterParamDto);
        }
    }

    private static <T extends LibCommonDto> Stream<T>
        filterIndexProgress(Stream<T> contentDisplayStream, FilterParamDto filterParamDto) {
        List<String> indexProgressStatuses = filterParamDto.getIndexProgressStatuses();
        // Last stage: it ends the chain and returns the stream without consuming it.
        if (CollectionUtils.isNotEmpty(indexProgressStatuses)) {
            return contentDisplayStream.filter(libCommonDto -> CommonLibManageUtils.isContainIndexStatus(indexProgressStatuses,
                    libCommonDto.getIndexProgress()));
        }
        return contentDisplayStream;
    }
}
