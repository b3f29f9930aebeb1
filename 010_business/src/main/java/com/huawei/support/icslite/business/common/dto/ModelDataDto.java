/*
 * Carries a resource path and a language string, with Lombok @Data accessors.
 */
package com.huawei.support.icslite.business.common.dto;

import lombok.Data;

/**
 * 模型参数dto
 */
@Data
public class ModelDataDto {
    private String resourcePath;

    private String language;
}
