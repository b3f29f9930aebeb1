/*
 * Lombok-generated accessors expose CRL download, version, storage and update settings, each held
 * as a plain string.
 */
package com.huawei.support.icslite.business.preferences.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * CRL配置属性
 */
@Getter
@Setter
public class CrlConfigDo {
    private String downloadUrl;
    private String version;
    private String path;
    private String lastModifyDate;
    private String autoUpgrade;
    private String updateStatus;
}
