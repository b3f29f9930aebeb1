/*
 * Helpers for client-certificate setup: a presence check on a CertificateDto, a random
 * alphanumeric generator, and construction of an in-memory PKCS12 key store. createKeyStore parses
 * the PEM private key and certificate through CertificateUtils and stores them as one entry under
 * the alias "client", protected by the given password.
 */
package com.huawei.support.icslite.business.common.util;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.dto.CertificateDto;
import com.huawei.support.icslite.business.common.exception.HoupCertException;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 客户端证书：检查、生成内存密钥库
 */
public final class HoupCertUtils {
    private static final String KEY_ALIAS = "client";

    private HoupCertUtils() {
    }

    /**
     * 证书和私钥都要存在
     *
     * @param certificateDto 证书
     */
    public static void verifyCertificatesExist(CertificateDto certificateDto) {
        // A null DTO, or a blank certificate or key, raises HoupCertException; whitespace-only
        // values count as blank.
        if (certificateDto == null || StringUtils.isAnyBlank(certificateDto.getCertificate(),
            certificateDto.getPrivateKey())) {
            throw new HoupCertException("Certificate or private key not exist.");
        }
    }

    /**
     * 随机字母数字串
     *
     * @param length 长度
     * @return 随机串
     */
    public static String getRandomString(int length) {
        // Characters are drawn from a cryptographically strong random source rather than a plain
        // pseudo-random one.
        return RandomStringUtils.secure().nextAlphanumeric(length);
    }

    /**
     * 由 PEM 私钥和证书生成内存中的 PKCS12 密钥库
     *
     * @param privateKey 私钥
     * @param certificate 证书
     * @param password 密钥库和私钥条目的口令
     * @return 密钥库
     * @throws KeyStoreException 密钥库异常
     * @throws CertificateException 证书无法解析
     * @throws NoSuchAlgorithmException 算法不支持
     * @throws IOException 密钥库初始化异常
     */
    public static KeyStore createKeyStore(String privateKey, String certificate, String password)
        throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        PrivateKey key = CertificateUtils.getPrivateKeyByStr(privateKey);
        // An unparsable key is reported as HoupCertException, while an unparsable certificate
        // becomes a CertificateException, so callers see different exception types for the two
        // inputs.
        if (key == null) {
            throw new HoupCertException("Private key can not be parsed.");
        }
        X509Certificate x509Certificate = CertificateUtils.getX509ByCert(certificate)
            .orElseThrow(() -> new CertificateException("Certificate can not be parsed."));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream and password initializes an empty store; setKeyEntry on an
        // unloaded KeyStore would throw KeyStoreException.
        keyStore.load(null, null);
        // The same password protects the entry, and the certificate array holds only this one
        // certificate, with no chain.
        keyStore.setKeyEntry(KEY_ALIAS, key, password.toCharArray(), new Certificate[] {x509Certificate});
        return keyStore;
    }
}
