/*
 * Bridges certificate operations from this package's data objects to the authorization package's
 * certificate utility. generateCsr copies the CSR parameters field by field into the authorization
 * package's own parameter object, calls the generator there and maps its result back into a
 * CertificateRequestDto. The remaining methods pass their arguments straight through and return
 * the authorization utility's results unchanged. The class holds no state and cannot be
 * instantiated.
 */
package com.huawei.support.icslite.business.common.util;

import com.huawei.support.icslite.business.common.dto.CertificateRequestDto;
import com.huawei.support.icslite.business.common.dto.GenerateCsrDto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Optional;

/**
 * 证书工具：common 包的证书数据对象到 authorization 包证书工具的转接
 */
public final class CertificateUtils {
    private CertificateUtils() {
    }

    /**
     * 生成证书申请（CSR）和私钥
     *
     * @param generateCsrDto CSR 参数
     * @return PEM 格式的 CSR 和私钥；参数不全或生成失败时为空
     */
    public static Optional<CertificateRequestDto> generateCsr(GenerateCsrDto generateCsrDto) {
        // A null parameter object gives an empty result at once instead of failing on the getters
        // below.
        if (generateCsrDto == null) {
            return Optional.empty();
        }
        // The device id goes into the constructor and the other four fields are set afterwards; a
        // field added to either DTO must be copied here by hand or it is dropped.
        com.huawei.support.icslite.business.authorization.dto.GenerateCsrDto csrParams =
            new com.huawei.support.icslite.business.authorization.dto.GenerateCsrDto(generateCsrDto.getDeviceId());
        csrParams.setKeyLen(generateCsrDto.getKeyLen());
        csrParams.setGenerateC(generateCsrDto.getGenerateC());
        csrParams.setGenerateO(generateCsrDto.getGenerateO());
        csrParams.setGenerateOU(generateCsrDto.getGenerateOU());
        // Only the CSR and private key are taken from the generator's result, and an empty result
        // stays empty.
        return com.huawei.support.icslite.business.authorization.util.CertificateUtils.generateCsr(csrParams)
            .map(result -> {
                CertificateRequestDto certificateRequestDto = new CertificateRequestDto();
                certificateRequestDto.setCsr(result.getCsr());
                certificateRequestDto.setPrivateKey(result.getPrivateKey());
                return certificateRequestDto;
            });
    }

    public static Optional<X509Certificate> getX509ByCert(String cert) {
        return com.huawei.support.icslite.business.authorization.util.CertificateUtils.getX509ByCert(cert);
    }

    public static PublicKey getPublicKeyByCert(String cert) {
        return com.huawei.support.icslite.business.authorization.util.CertificateUtils.getPublicKeyByCert(cert);
    }

    public static PrivateKey getPrivateKeyByStr(String privateKey) {
        return com.huawei.support.icslite.business.authorization.util.CertificateUtils.getPrivateKeyByStr(privateKey);
    }

    public static boolean checkPrivateKey(PublicKey publicKey, PrivateKey privateKey) {
        return com.huawei.support.icslite.business.authorization.util.CertificateUtils.checkPrivateKey(publicKey,
            privateKey);
    }
}
