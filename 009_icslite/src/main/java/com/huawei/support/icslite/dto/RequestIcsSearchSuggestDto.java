/*
 * Adds a query-key field to the search-suggestion request; under the IcsSearchSuggestBusiness
 * group a key longer than 256 characters fails, while null passes.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.search.service.IcsSearchSuggestBusiness;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
public class RequestIcsSearchSuggestDto extends RequestSearchSuggestDto {

    @Length(max = 256, groups = {IcsSearchSuggestBusiness.class}, message = "The querykey length is super long.")
    private String querykey;
}
