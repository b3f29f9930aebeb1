/*
 * Pairs a suggested word with an int times value, compared by both fields.
 */
package com.huawei.support.icslite.business.search.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SearchSuggestWordDto {
    private String word;

    private int times;
}
