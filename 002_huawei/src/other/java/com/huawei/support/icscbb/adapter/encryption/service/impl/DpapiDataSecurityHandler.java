/*
 * Implements DataSecurity with DPAPI: encrypt and decrpy hand bytes to Dpapi4j protectData and
 * unprotectData, while hmac and isHmacVerify compute HMAC-SHA256 with the key from
 * DpapiMacGeneratorHelper. No method uses domainId; reEncrypt returns its input and
 * getKeyStatusCode returns "0". The singleton from getInstance creates the static Dpapi4j handle
 * once, and failures are only logged. Methods zero the arrays passed to them after use, so callers
 * must not reuse those arrays.
 */
package com.huawei.support.icscbb.adapter.encryption.service.impl;

import com.huawei.support.icscbb.adapter.encryption.dpapi.Dpapi4j;
import com.huawei.support.icscbb.adapter.encryption.dpapi.DpapiCryptMode;
import com.huawei.support.icscbb.adapter.encryption.dpapi.DpapiException;
import com.huawei.support.icscbb.adapter.encryption.help.DpapiMacGeneratorHelper;
import com.huawei.support.icscbb.adapter.encryption.service.DataSecurity;
import com.huawei.support.icscbb.adapter.encryption.util.EncryptionUtils;
import com.huawei.support.icscbb.adapter.encryption.util.HmacSha256Utils;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivilegedActionException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class DpapiDataSecurityHandler implements DataSecurity {

    private static Dpapi4j dpapi;

    private static final SecurityLogUtils SECURITY_LOGGER = SecurityLogUtils.INSTANCE;

    private DpapiDataSecurityHandler() {
        init();
    }

    private static void init() {
        try {
            dpapi = Dpapi4j.newInstance(DpapiCryptMode.CRYPTPROTECT_UI_FORBIDDEN);
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog("icscbb-adapter", "DpapiDataSecurityHandler.init Exception", e);
        } catch (UnsatisfiedLinkError error) {
            SECURITY_LOGGER.securityLog("icscbb-adapter", "DpapiDataSecurityHandler.init error", error);
        }
    }

    // 单例模式
    private static class DpapiDataSecurityHandlerHolder {
        private static final DpapiDataSecurityHandler INSTANCE = new DpapiDataSecurityHandler();
    }

    public static final DpapiDataSecurityHandler getInstance() {
        return DpapiDataSecurityHandlerHolder.INSTANCE;
    }

    @Override
    public boolean isNormalEnv() {
        return true;
    }

    @Override
    public byte[] encrypt(int domainId, String plainText) {
        // Starting from an empty array means blank input, an unsupported OS and a DpapiException
        // all yield a zero-length result rather than null.
        byte[] encrypt = new byte[0];
        if (StringUtils.isBlank(plainText)) {
            return encrypt;
        }
        if (!Dpapi4j.isOsSupported(dpapi)) {
            return encrypt;
        }
        byte[] plainTextBytes = plainText.getBytes(StandardCharsets.UTF_8);

        try {
            encrypt = dpapi.protectData(plainTextBytes);
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog("icscbb-adapter", "DpapiDataSecurityHandler.encrypt Exception", e);
        }
        // 清空明文
        // Only the UTF-8 copy is cleared: the caller's string may be shared (a literal, or a value
        // still in use) and is left intact.
        EncryptionUtils.clearBytes(plainTextBytes);
        return encrypt;
    }

    @Override
    public String decrpy(int domainId, byte[] encrypt) {
        if (!Dpapi4j.isOsSupported(dpapi)) {
            return "";
        }
        // An unprotect failure leaves decrypt empty, so the method returns "" instead of throwing.
        byte[] decrypt = new byte[0];
        try {
            // The caller's encrypt array is zeroed after this call, so the same array cannot be
            // decrypted a second time.
            decrypt = dpapi.unprotectData(encrypt);
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog("icscbb-adapter", "DpapiDataSecurityHandler.decrpy Exception", e);
        }

        // 清空密文
        EncryptionUtils.clearBytes(encrypt);
        return new String(decrypt, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] reEncrypt(int domainId, byte[] encrypt) {
        // dpapi无需密钥更新方法，原样返回
        return encrypt;
    }

    @Override
    public byte[] hmac(int domainId, byte[] plainText) {
        // If the key lookup fails, macGenerator is "", Base64 decoding gives an empty key, and
        // generateMac returns a zero-length MAC; plainText is zeroed either way.
        String macGenerator = getMacGenerator();
        byte[] mac = HmacSha256Utils.generateMac(plainText, macGenerator);
        // 清空明文
        EncryptionUtils.clearBytes(plainText);
        return mac;
    }

    /**
     * Turns a DpapiException into "" so hmac and isHmacVerify both treat a missing key as an empty
     * string.
     */
    private String getMacGenerator() {
        try {
            return DpapiMacGeneratorHelper.getInstance().getMacGenerator();
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog("icscbb-adapter", "DpapiDataSecurityHandler.getMacGenerator exception.", e);
            return "";
        }
    }

    @Override
    public boolean isHmacVerify(int domainId, byte[] plainText, byte[] hmacData) {
        String hmacDataStr = Base64.encodeBase64String(hmacData);
        String macGenerator = getMacGenerator();
        byte[] mac = HmacSha256Utils.generateMac(plainText, macGenerator);
        // The non-empty key check stops an empty computed MAC from matching an empty hmacData;
        // MessageDigest.isEqual compares without stopping at the first differing byte.
        boolean result = StringUtils.isNotEmpty(macGenerator) && MessageDigest.isEqual(hmacData, mac);
        // 清空明文、密文
        try {
            EncryptionUtils.clearString(hmacDataStr);
            EncryptionUtils.clearBytes(plainText);
            EncryptionUtils.clearBytes(hmacData);
        } catch (PrivilegedActionException e) {
            SECURITY_LOGGER.securityLog("icscbb-adapter", "DpapiDataSecurityHandler.isHmacVerify Exception", e);
        }

        return result;
    }

    @Override
    public String getKeyStatusCode(int domainId) {
        // dpapi下无密钥更新，无密钥降级版本，对外状态码恒为正常状态
        return "0";
    }
}
