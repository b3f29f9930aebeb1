/*
 * Carries the per-user email, serial number and signature values of a licence.
 */
package com.huawei.support.icscbb.convert.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 文档转换组件许可证中按用户填写的字段
 */
@Getter
@Setter
public class AsposeLicenseDto {
    private String emailTo;

    private String serialNumber;

    private String signature;
}
