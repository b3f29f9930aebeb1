/*
 * Carries two lists together, content records and sort entries; Lombok generates the accessors,
 * equals, hashCode and both constructors.
 */
package com.huawei.support.icslite.business.search.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 检索结果关联信息类
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AdvSearchRangeDto {
    private List<IcsSearchContentDto> contentDoList;
    private List<SearchSortDto> searchSortDtoList;
}
