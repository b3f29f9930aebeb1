/*
 * Carries paging, product filters and a sort choice for a library home-page listing, checked under
 * the LibManageService group. @Valid cascades validation into the nested FilterParamDto.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
public class RequestHomePageDto {

    /**
     * The cap applies only in LibManageService, and a null name passes.
     */
    @Length(max = 255, groups = {LibManageService.class}, message = "The productName length is not standrad.")
    private String productname;
    @Length(max = 100, groups = {LibManageService.class}, message = "The productVer length is not standrad.")
    private String productver;
    /**
     * An unset int defaults to 0, which meets both minimums. start may reach 10000 and length 100,
     * so a length of 101 fails.
     */
    @Max(value = 10000, groups = {LibManageService.class}, message = "The start length is not standrad.")
    @Min(value = 0, groups = {LibManageService.class}, message = "The start length is not standrad.")
    private int start;
    @Max(value = 100, groups = {LibManageService.class}, message = "The length is not standrad.")
    @Min(value = 0, groups = {LibManageService.class}, message = "The length is not standrad.")
    private int length;

    @Valid
    private FilterParamDto filterParamDto;

    /**
     * At most one character is allowed, so "10" fails under LibManageService.
     */
    @Valid
    @Length(max = 1, groups = {LibManageService.class}, message = "The sortRule length is not standrad.")
    private String sortRuleType;
}
