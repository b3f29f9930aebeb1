/*
 * Pairs a big and small type id with a count, and only count can change after construction.
 */
package com.huawei.support.icslite.business.search.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@AllArgsConstructor
@NoArgsConstructor
public class SearchSortCommonDto {
    private String bigTypeId;

    private String smallTypeId;

    @Setter
    private int count;
}
