/*
 * Carries a search-suggestion query for an ICS or HDX document. Every constraint sits in the
 * HdxSearchSuggestBusiness group, so validating with Default checks nothing.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.search.service.HdxSearchSuggestBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
public class RequestHdxSearchSuggestDto {

    @NotBlank(groups = {HdxSearchSuggestBusiness.class}, message = "docid cannot be blank")
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$",
            groups = {HdxSearchSuggestBusiness.class})
    private String docid;

    /**
     * A null key passes, and a 257-character key fails.
     */
    @Length(max = 256, groups = {HdxSearchSuggestBusiness.class}, message = "The querykey length is super long.")
    private String querykey;
}
