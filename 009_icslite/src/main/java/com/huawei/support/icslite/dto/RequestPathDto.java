package com.huawei.support.icslite.dto;

import java.util.List;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * 批量确认默认文档路径
 */
@Data
public class RequestPathDto {
    /**
     * 路径
     */
    private List<@Length(max = 1024) String> paths;

    /**
     * 旧版本地库拷贝提示信息
     */
    @Length(max = 1024)
    private String tips;
}
