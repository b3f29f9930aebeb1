/*
 * Implements DataSecurity on top of the Dpapi4j binding as a lazily created singleton; the single
 * instance's constructor fills the shared static dpapi client. encrypt and decrpy pass UTF-8 bytes
 * through protectData and unprotectData, and zero the byte arrays they work on. hmac and
 * isHmacVerify fetch a Base64 key from DpapiMacGeneratorHelper on each call and delegate to
 * HmacSha256Utils. domainId is accepted by every method but never read, and isNormalEnv, reEncrypt
 * and getKeyStatusCode return fixed or pass-through values.
 */
package com.huawei.support.icscbb.adapter.encryption.service.impl;

import com.huawei.support.icscbb.adapter.encryption.constant.EncryptionConstants;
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

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * DPAPI data security handler
 * 
 */
public class DpapiDataSecurityHandler implements DataSecurity {
    private static final SecurityLogUtils SECURITY_LOGGER = SecurityLogUtils.INSTANCE;

    /**
     * Private, so the holder is the only creator; the constructor runs init, which assigns the
     * static dpapi.
     */
    private DpapiDataSecurityHandler() {
        init();
    }

    /**
     * Shared by all calls and stays null if init fails; encrypt and decrpy pass it to
     * Dpapi4j.isOsSupported before using it.
     */
    private static Dpapi4j dpapi;

    private static synchronized void init() {
        try {
            dpapi = Dpapi4j.newInstance(DpapiCryptMode.CRYPTPROTECT_UI_FORBIDDEN);
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME, "DpapiDataSecurityHandler.init Exception", e);
        } catch (UnsatisfiedLinkError error) {
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME, "DpapiDataSecurityHandler.init error", error);
        }
    }

    /**
     * 
     * get DpapiDataSecurityHandler instance
     * 
     * @return DpapiDataSecurityHandler
     */
    public static final DpapiDataSecurityHandler getInstance() {
        // The JVM initializes the holder class once, on first access, so the constructor and init
        // run a single time even with concurrent first callers.
        return DpapiDataSecurityHandlerHolder.INSTANCE;
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see com.huawei.support.icscbb.adapter.encryption.service.DataSecurity#isNormalEnv()
     */
    @Override
    public boolean isNormalEnv() {
        // Returns true without checking dpapi or the OS.
        return true;
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see com.huawei.support.icscbb.adapter.encryption.service.DataSecurity#encrypt(int, java.lang.String)
     */
    @Override
    public byte[] encrypt(int domainId, String plaint) {
        // The same empty array is returned for blank input, an unsupported OS and a failed
        // protectData, so callers cannot tell these cases apart by the result.
        byte[] encrypt = new byte[0];
        if (StringUtils.isBlank(plaint)) {
            return encrypt;
        }

        if (!Dpapi4j.isOsSupported(dpapi)) {
            return encrypt;
        }

        byte[] bytes = plaint.getBytes(StandardCharsets.UTF_8);
        try {
            encrypt = dpapi.protectData(bytes);
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME,
                "DpapiDataSecurityHandler.encrypt Exception", e);
        }

        // Clearing must come after protectData, or zeros would be encrypted. Only the UTF-8 copy is
        // wiped: the caller's String may be shared (a literal, or a value still in use) and is left intact.
        EncryptionUtils.clearBytes(bytes);

        return encrypt;
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see com.huawei.support.icscbb.adapter.encryption.service.DataSecurity#decrpy(int, byte[])
     */
    @Override
    public String decrpy(int domainId, byte[] encrypt) {
        if (!Dpapi4j.isOsSupported(dpapi)) {
            return "";
        }

        byte[] eBytes = new byte[0];
        try {
            eBytes = dpapi.unprotectData(encrypt);
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME,
                "DpapiDataSecurityHandler.decrpy Exception", e);
        }
        // The caller's ciphertext is zeroed even when unprotectData throws; eBytes then stays
        // empty and the method returns an empty string.
        EncryptionUtils.clearBytes(encrypt);
        return new String(eBytes, StandardCharsets.UTF_8);
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see com.huawei.support.icscbb.adapter.encryption.service.DataSecurity#reEncrypt(int, byte[])
     */
    @Override
    public byte[] reEncrypt(int domainId, byte[] encrypt) {
        // Returns the same array unchanged; no DPAPI call is made.
        return encrypt;
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see com.huawei.support.icscbb.adapter.encryption.service.DataSecurity#hmac(int, byte[])
     */
    @Override
    public byte[] hmac(int domainId, byte[] plaint) {
        // The key is fetched on every call. If the helper throws, an IllegalStateException is thrown
        // and no MAC is computed.
        String macGenerator = getMacGenerator();
        byte[] generateMac = HmacSha256Utils.generateMac(plaint, macGenerator);
        // Zeroes the caller's input after the MAC is computed, so plaint holds only zeros once
        // this returns.
        EncryptionUtils.clearBytes(plaint);
        return generateMac;
    }

    /**
     * The returned Base64 text is decoded by HmacSha256Utils.generateMac into the HMAC key bytes.
     */
    private String getMacGenerator() {
        String macGenerator = "";
        try {
            macGenerator = DpapiMacGeneratorHelper.getInstance().getMacGenerator();
        } catch (DpapiException e) {
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME,
                "DpapiDataSecurityHandler.getMacGenerator exception.", e);
            throw new IllegalStateException("MAC key unavailable", e);
        }
        return macGenerator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.support.icscbb.adapter.encryption.service.DataSecurity#isHmacVerify(int, byte[], byte[])
     */
    @Override
    public boolean isHmacVerify(int domainId, byte[] plaint, byte[] hmac) {
        // Both MACs are compared in constant time. plaint and hmac are zeroed afterwards, even on
        // a match.
        String hmacBase64 = Base64.encodeBase64String(hmac);
        byte[] generateMac = HmacSha256Utils.generateMac(plaint, getMacGenerator());
        boolean validateHmacResult = MessageDigest.isEqual(hmac, generateMac);
        try {
            // If clearString throws, the two clearBytes calls after it in the same try are
            // skipped; the comparison result is returned either way.
            EncryptionUtils.clearString(hmacBase64);
            EncryptionUtils.clearBytes(plaint);
            EncryptionUtils.clearBytes(hmac);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            SECURITY_LOGGER.securityLog(EncryptionConstants.MODULE_NAME,
                "DpapiDataSecurityHandler.isHmacVerify Exception", e);
        }

        return validateHmacResult;
    }

    @Override
    public String getKeyStatusCode(int domainId) {
        // Returns the constant "0" for every domain.
        return "0";
    }

    private static class DpapiDataSecurityHandlerHolder {
        private static final DpapiDataSecurityHandler INSTANCE = new DpapiDataSecurityHandler();

        private DpapiDataSecurityHandlerHolder() {
        }
    }
}
