/*
 * Holds one stored user certificate and its private key, with a numeric id and last modification
 * time.
 */
package com.huawei.support.icslite.business.common.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 返回的用户证书
 */
@Setter
@Getter
public class CertificateDto {
    private int id;
    private String certificate; // 证书
    private String privateKey; // 私钥
    private String lastModifyTime; // 最后修改时间
}
