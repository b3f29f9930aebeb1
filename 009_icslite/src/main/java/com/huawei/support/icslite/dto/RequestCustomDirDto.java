/*
 * Holds a request that works on a custom directory node: its IDs, its name, and its filter and
 * sort settings. Each constraint belongs to one validation group, so a check runs only when its
 * group is validated.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.customsort.service.CustomSortBusiness;
import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.libmanage.service.LibManageService;
import com.huawei.support.icslite.customsort.service.CustomSortService;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * 自定义目录请求体
 */
@Getter
@Setter
public class RequestCustomDirDto {
    /**
     * A blank node ID is rejected only under the LibManageService group, and the 100-character
     * limit applies only under CustomSortBusiness.
     */
    @NotBlank(groups = LibManageService.class, message = "The nodeId is blank.")
    @Length(max = 100, groups = CustomSortBusiness.class, message = "The nodeId length is not standrad.")
    private String nodeId;

    /**
     * The parent ID may be null or empty; only its length is limited, and only under
     * CustomSortBusiness.
     */
    @Length(max = 100, groups = CustomSortBusiness.class, message = "The parentId length is not standrad.")
    private String parentId;

    /**
     * The modify time is checked for length only, not for format.
     */
    @Length(max = 100, groups = CustomSortBusiness.class, message = "The modifyTime length is not standrad.")
    private String modifyTime;

    /**
     * The name is required only when the CustomSortService group is validated.
     */
    @NotBlank(groups = CustomSortService.class, message = "The name is blank.")
    private String name;

    /**
     * 节点ids
     */
    private List<String> nodeIds;

    /**
     * A primitive boolean, so it defaults to false when the field is absent.
     */
    private boolean expand;

    @Valid
    private FilterParamDto filterParamDto; // 筛选参数

    /**
     * A sort rule of at most one character under LibManageService; empty and null values pass.
     */
    @Valid
    @Length(max = 1, groups = LibManageService.class, message = "The sortRule length is not standrad.")
    private String sortRuleType; // 排序参数
}
