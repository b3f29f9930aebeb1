/*
 * Carries a certificate signing request together with its private key, both as plain strings.
 */
package com.huawei.support.icslite.business.common.dto;

import lombok.Getter;
import lombok.Setter;

/**
 *  用户证书请求
 */
@Getter
@Setter
public class CertificateRequestDto {
    private String csr; // 证书签名请求
    private String privateKey; // 私钥
}
