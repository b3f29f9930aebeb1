package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.softwaresearch.constant.SoftwareSearchConstants;
import com.huawei.support.icslite.business.softwaresearch.service.SoftwareSearchBusiness;
import com.huawei.support.icslite.constant.I18nFindSoftwareKeyConstants;
import com.huawei.support.icslite.constant.I18nSoftwareManagementConstants;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.groups.Default;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;

/**
 * 名  称：RequestSoftwareSearchDto.java<br>
 */
@FieldDefaults(level= AccessLevel.PRIVATE)
@Data
public class RequestSoftwareSearchDto {
    /**
     * 产品域
     */
    @Pattern(groups = {I18nFindSoftwareKeyConstants.class, I18nSoftwareManagementConstants.class}, regexp = "^[12]$")
    String domain;
    /**
     * 产品线id
     */
    @Length(groups = I18nFindSoftwareKeyConstants.class, max = 64)
    String productLineId;
    /**
     * 产品线名字
     */
    @NotBlank(groups = SoftwareSearchConstants.class , message = "productLineName cannot be blank")
    @Length(min = 1, max =256, groups = SoftwareSearchConstants.class,  message = "productLineName length is not standard.")
    String productLineName;
    /**
     * 产品id
     */
    @Length(groups = I18nFindSoftwareKeyConstants.class, max = 64)
    String productId;
    /**
     * 产品名
     */
    @NotBlank(groups = {SoftwareSearchBusiness.class, I18nFindSoftwareKeyConstants.class}, message = "productName cannot be blank")
    @Length(min = 1, max =256, groups = {I18nFindSoftwareKeyConstants.class,SoftwareSearchBusiness.class}, message = "productName length is not standard.")
    String productName;

    /**
     * 版本id
     */
    @Length(groups = {I18nFindSoftwareKeyConstants.class,I18nSoftwareManagementConstants.class}, max = 64)
    String versionId;
    /**
     * 版本名
     */
    @NotBlank(groups = {SoftwareSearchBusiness.class, I18nFindSoftwareKeyConstants.class}, message = "versionName cannot be blank")
    @Length(min = 1, max = 256, groups = {SoftwareSearchBusiness.class,I18nFindSoftwareKeyConstants.class}, message = "versionName length is not standard.")
    String versionName;
    /**
     * 当前页
     */
    @Min(value = 1, groups = {Default.class, I18nSoftwareManagementConstants.class}, message = "The pageIndex is not standrad.")
    int pageIndex;
    /**
     * 页大小
     */
    @Max(value = 100, groups = {Default.class, I18nSoftwareManagementConstants.class}, message = "The pageSize is not standrad.")
    @Min(value = 1, groups = {Default.class, I18nSoftwareManagementConstants.class}, message = "The pageSize is not standrad.")
    int pageSize;
    /**
     * 子资料
     */
    @NotBlank(groups = Default.class , message = "documentTypeKey cannot be blank")
    @Length(min = 1, max =100, groups = Default.class,  message = "documentTypeKey length is not standard.")
    String documentTypeKey;

    /**
     * 数据类型
     */
    @NotBlank(groups = I18nSoftwareManagementConstants.class , message = "dataType cannot be blank")
    @Length(min = 1, max =100, groups = I18nSoftwareManagementConstants.class,  message = "dataType length is not standard.")
    String dataType;

}
