/*
 * Computes and checks HMAC-SHA256 tags keyed by a Base64-encoded key string. The byte form of
 * generateMac does the work; the String form encodes the input as UTF-8 and Base64-encodes the
 * tag. addMac puts the 44-character tag in front of a text, and validateMac splits it off again
 * and compares it with a freshly computed one. Failures in the byte form are logged and give an
 * empty array, which the String form turns into an empty string.
 */
package com.huawei.support.icscbb.adapter.encryption.util;

import com.huawei.support.icscbb.adapter.encryption.constant.EncryptionConstants;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * 
 * HMacSHA256 util
 * 
 */
public class HmacSha256Utils {
    /**
     * Length of a Base64 HMAC-SHA256 tag: 32 bytes make 11 groups of three (the last one padded),
     * and 11 × 4 = 44 characters, ending in one '='.
     */
    private static final int MAC_LENGTH = 44;
    private static final String ALGORITHM = "HmacSHA256";

    /**
     * 从密文前44位获取mac值，然后使用mac生成器macGenerator对去mac后的密文进行hmac，生成新的mac，
     * 验证新的mac和从密文前44位获取的mac值是否一致,一致则返回源密文，否则返回空字符串
     * 
     * @param cipherKeyWithMac
     * @param macGenerator
     * @return
     */
    public static String validateMac(String cipherKeyWithMac, String macGenerator) {
        String encrypt = "";

        if (StringUtils.isBlank(cipherKeyWithMac)) {
            return encrypt;
        }
        
        // Only the protected text is checked against 44 characters. The "" return also covers a blank
        // input.
        if (cipherKeyWithMac.length() < MAC_LENGTH) {
            return encrypt;
        }

        // Example: a 50-character input gives its first 44 characters as the tag and its last 6 as
        // the text; that text is returned only if its recomputed tag equals the first part
        // exactly.
        String mac = cipherKeyWithMac.substring(0, MAC_LENGTH);
        String encryptStr = cipherKeyWithMac.substring(MAC_LENGTH);

        String generateMac = generateMac(encryptStr, macGenerator);

        if (Strings.CS.equals(mac, generateMac)) {
            encrypt = encryptStr;
        }

        return encrypt;

    }

    /**
     * 根据macGenerator生成mac，然后在接在密文cipherKey之前
     * 
     * @param cipherKey
     * @param macGenerator
     * @return
     */
    public static String addMac(String cipherKey, String macGenerator) {
        String macCipherKey = "";
        String mac = generateMac(cipherKey, macGenerator);
        // A failed MAC gives an empty array, whose Base64 form is "", so on failure the result is
        // "" rather than the bare cipherKey.
        if (StringUtils.isBlank(mac)) {
            return macCipherKey;
        }
        macCipherKey = mac + cipherKey;
        return macCipherKey;
    }

    /**
     * generate Mac
     * 
     * @param plaint   input
     * @param macGenerator
     * @return empty array if generate error
     */
    public static byte[] generateMac(byte[] plaint, String macGenerator) {

        // A blank key decodes to an empty array, which SecretKeySpec rejects with
        // IllegalArgumentException; that exception is not among those caught below.
        byte[] macGeneratorBytes = Base64.decodeBase64(macGenerator);

        SecretKey secretKey = new SecretKeySpec(macGeneratorBytes, ALGORITHM);
        byte[] macBytes = new byte[0];
        try {
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            byte[] doFinal = mac.doFinal(plaint);
            if (doFinal == null || doFinal.length == 0) {
                return macBytes;
            }
            macBytes = doFinal;
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalStateException e) {
            SecurityLogUtils.INSTANCE.securityLog(EncryptionConstants.MODULE_NAME, "GenerateMac error", e);
        }
        return macBytes;
    }

    /**
     * generate Mac
     * 
     * @param inputStr   input
     * @param macGenerator
     * @return Base64 encoded mac
     */
    public static String generateMac(String inputStr, String macGenerator) {
        byte[] generateMac = generateMac(inputStr.getBytes(StandardCharsets.UTF_8), macGenerator);

        return Base64.encodeBase64String(generateMac);

    }
}
