/*
 * Carries the parameters of a search request together with Bean Validation constraints. Every
 * constraint names explicit groups, which are the three search business classes, so validating
 * with only the default group checks none of them. The keyword must be non-blank and 2 to 256
 * characters long. Page index is 1 to 10000000, page size is 1 to 30, and first page size is 0 to
 * 100. The filter is limited to 1000 characters, checked only for the Hdx and Ics groups. Each
 * docRangeList element must be 1 to 100 characters drawn from word characters, dots, parentheses,
 * hyphens, commas and spaces.
 */
package com.huawei.support.icslite.business.search.dto;

import com.huawei.support.icslite.business.search.service.GlobalSearchBusiness;
import com.huawei.support.icslite.business.search.service.HdxSearchBusiness;
import com.huawei.support.icslite.business.search.service.IcsSearchBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * search query dto
 *
 */
@Getter
@Setter
public class SearchQuery {
    /**
     * search keyword
     */
    @NotBlank(
            groups = {GlobalSearchBusiness.class, IcsSearchBusiness.class, HdxSearchBusiness.class},
            message = "keyword cannot be blank")
    @Length(min = 2, max = 256, groups = {GlobalSearchBusiness.class, IcsSearchBusiness.class, HdxSearchBusiness.class},
            message = "The search keyword length is not standrad.")
    private String keyword;

    /**
     * page index
     */
    @Range(min = 1, max = 10000000, groups = {GlobalSearchBusiness.class, IcsSearchBusiness.class,HdxSearchBusiness.class},
            message = "The search pageindex range is not standrad.")
    private int pageindex;

    /**
     * page size
     */
    @Range(min = 1, max = 30, groups = {GlobalSearchBusiness.class, IcsSearchBusiness.class, HdxSearchBusiness.class},
            message = "The search pagesize range is not standrad.")
    private int pagesize;

    /**
     * first page size
     */
    @Range(min = 0, max = 100, groups = {GlobalSearchBusiness.class, IcsSearchBusiness.class, HdxSearchBusiness.class},
            message = "The search firstpagesize range is not standrad.")
    private int firstpagesize;

    /**
     * search filter
     */
    @Length(min = 0, max = 1000, groups = {HdxSearchBusiness.class, IcsSearchBusiness.class},
            message = "The search filter length is not standrad.")
    private String filter;

    /**
     * doc range list
     */
    private List<@Pattern(regexp = "^[\\w\\.\\(\\)\\-\\, ]{1,100}$",message = "The search docRangeList range is not standrad.",
            groups = {GlobalSearchBusiness.class, IcsSearchBusiness.class, HdxSearchBusiness.class})String> docRangeList;

    /**
     * Checked only for the Global and Hdx groups. There is no minimum length, so an empty type
     * passes.
     */
    @Length(max = 20, groups = {GlobalSearchBusiness.class, HdxSearchBusiness.class},
            message = "The search type length is not standrad.")
    private String type;

}
