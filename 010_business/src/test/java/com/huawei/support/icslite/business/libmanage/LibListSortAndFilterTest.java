/*
 * Sorts and filters home page library DTOs in memory, with no database: libDataSort reorders a
 * list in place by a rule code, and filterLib filters a stream by a FilterParamDto. The DTOs carry
 * only a name, versions, an issue date and index progress.
 */
package com.huawei.support.icslite.business.libmanage;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.customsort.util.DocFilterUtils;
import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;
import com.huawei.support.icslite.business.libmanage.utils.CommonLibManageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The home page library list is sorted by the chosen rule and filtered by the filter panel, as
 * LibManageServiceHandler and the list controller do it.
 */
class LibListSortAndFilterTest {
    /**
     * Sets only the fields that the sort and the filter read.
     */
    private static LibResponseDto lib(String name, String productV, String libV, String issueDate, String progress) {
        LibResponseDto dto = new LibResponseDto();
        dto.setLibName(name);
        dto.setProductV(productV);
        dto.setLibV(libV);
        dto.setIssueDate(issueDate);
        dto.setIndexProgress(progress);
        return dto;
    }

    /**
     * Renders each DTO as name/product version/lib version, so that a whole order can be checked
     * as one list.
     */
    private static List<String> names(List<LibResponseDto> libs) {
        return libs.stream().map(dto -> dto.getLibName() + "/" + dto.getProductV() + "/" + dto.getLibV())
            .collect(Collectors.toList());
    }

    @Test
    void defaultSortIsNameAscThenNewestProductVersionThenNewestLibVersion() {
        // A mutable copy, because the sort reorders the list it is given and the assertion reads
        // that same list.
        List<LibResponseDto> libs = new ArrayList<>(Arrays.asList(
            lib("B", "1.9.0", "01", "2024-01-01", "100%"),
            lib("A", "1.9.0", "Draft B", "2024-01-01", "100%"),
            lib("A", "1.10.0", "01", "2024-01-01", "100%"),
            lib("A", "1.9.0", "02", "2024-01-01", "100%")));

        // An empty rule gives the default order.
        CommonLibManageUtils.libDataSort(libs, "");

        // 1.10.0 is newer than 1.9.0 (numeric, not text order); "02" > "01" > "Draft B".
        assertThat(names(libs)).containsExactly("A/1.10.0/01", "A/1.9.0/02", "A/1.9.0/Draft B", "B/1.9.0/01");
    }

    @Test
    void issueDateAscendingRule() {
        List<LibResponseDto> libs = new ArrayList<>(Arrays.asList(
            lib("A", "1.0.0", "01", "2024-03-01", "0%"),
            lib("B", "1.0.0", "01", "2023-12-31", "0%")));

        // Rule "7" puts 2023-12-31 before 2024-03-01, although it was added second.
        CommonLibManageUtils.libDataSort(libs, "7");

        assertThat(libs).extracting(LibResponseDto::getIssueDate).containsExactly("2023-12-31", "2024-03-01");
    }

    @Test
    void filtersCombineNameVersionAndIndexState() {
        List<LibResponseDto> libs = Arrays.asList(
            lib("Router Guide", "1.0.0", "01", "2024-01-01", "100%"),
            lib("Router Manual", "2.0.0", "01", "2024-01-01", "100%"),
            lib("Router Notes", "1.0.0", "01", "2024-01-01", "45%"),
            lib("Switch Guide", "1.0.0", "01", "2024-01-01", "100%"));
        // " router " still matches Router Guide, so the name is matched trimmed and without case.
        // Router Manual fails the product version, Router Notes at 45% fails index status "2", and
        // Switch Guide fails the name.
        FilterParamDto filter = new FilterParamDto();
        filter.setLibNameInput(" router ");
        filter.setProductVs(Collections.singletonList("1.0.0"));
        filter.setIndexProgressStatuses(Collections.singletonList("2"));

        List<LibResponseDto> result = DocFilterUtils.filterLib(libs.stream(), filter).collect(Collectors.toList());

        assertThat(result).extracting(LibResponseDto::getLibName).containsExactly("Router Guide");
        // A null filter keeps all four libraries.
        assertThat(DocFilterUtils.filterLib(libs.stream(), null).count()).isEqualTo(4);
    }
}
