package com.huawei.support.icscbb.adapter.encryption.util;

import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

/**
 * hmac加密算法工具类
 * 
 */
public class HmacSha256Utils {
    /**
     * MAC 标签长度为 44位
     */
    private static final int MAC_LENGTH = 44;
    
    /**
     * 算法名称
     */
    private static final String ALGORITHM = "HmacSHA256";
    
    /**
     * MAC验证
     * 
     * @param cipherKeyWithMac 加密文件
     * @param macGenerator macGenerator
     * @return 如果成功，返回加密文件。否则，返回空白字符串
     */
    public static String validateMac(String cipherKeyWithMac, String macGenerator) {
        // "" marks every failure, so callers cannot tell a bad tag from bad input.
        String encrypt = "";

        //密钥为空或非法，验证失败
        if (StringUtils.isBlank(cipherKeyWithMac)) {
            return encrypt;
        }

        //加密文件长度不足，验证失败
        if (cipherKeyWithMac.length() < MAC_LENGTH) {
            return encrypt;
        }

        //验证入参加密文件，获取MAC标签
        String mac = cipherKeyWithMac.substring(0, MAC_LENGTH);
        // The first 44 characters are the tag: HMAC-SHA256 gives 32 bytes, and Base64 of 32 bytes
        // is 11 groups of 4 = 44 characters. Input shorter than 44 is rejected above.
        String encryptStr = cipherKeyWithMac.substring(MAC_LENGTH);
        String generateMac = generateMac(encryptStr, macGenerator);
     
        // Only the part after the tag is returned, and only when both tags match.
        if (StringUtils.equals(mac, generateMac)) {
            encrypt = encryptStr;
        }
        return encrypt;
    }

    /**
     * hmac加密
     * 
     * @param cipherKey 加密文件
     * @param macGenerator macGenerator
     * @return 返回密钥密文
     */
    public static String addMac(String cipherKey, String macGenerator) {
        String macCipherKey = "";
        // Layout is tag followed by cipherKey, the inverse of validateMac.
        String mac = generateMac(cipherKey, macGenerator);
        if (StringUtils.isBlank(mac)) { 
            return macCipherKey;
        }
       
        return mac + cipherKey;
    }


    /**
     * 生成MAC Tag
     *
     * @param macGenerator macGenerator
     * @param inputBytes 要生成MAC的[]byte
     * @return mac mac值。macGenerator是一个空String，则会产生一个空MAC值
     */
    public static byte[] generateMac(byte[] inputBytes, String macGenerator) {
        // Key bytes come from Base64-decoding macGenerator, not from its characters.
        byte[] key = Base64.decodeBase64(macGenerator);
        byte[] macBytes = new byte[0];
        // 空密钥无法构造SecretKeySpec，直接返回空MAC值
        if (key == null || key.length == 0) {
            // SecretKeySpec rejects an empty key, so an empty MAC is returned instead.
            return macBytes;
        }
        SecretKey secretKey;
        secretKey = new SecretKeySpec(key, ALGORITHM);
        try {
            // 创建同名算法的MAC对象
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            // 初始化
            mac.init(secretKey);
            // doFinal 生成MAC值
            byte[] digest = mac.doFinal(inputBytes);

            // An empty digest is treated like a failure.
            if (digest == null || digest.length == 0) {
                return macBytes;
            }
            macBytes = digest;
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalStateException e) {
            // Errors are logged and the empty array is returned.
            SecurityLogUtils.INSTANCE.securityLog("icscbb-adapter", "GenerateMac error", e);
        }
        return macBytes;
    }

    /**
     * 生成MAC Tag
     *
     * @param macGenerator macGenerator
     * @param inputBytes 要生成MAC的[]byte
     * @return mac mac值。macGenerator是一个空String，则会产生一个空MAC值
     */
    public static String generateMac(String inputBytes, String macGenerator) {
       // Input is UTF-8 encoded; the result is 44 characters for a real tag and "" for an empty
       // one.
       return Base64.encodeBase64String(generateMac(inputBytes.getBytes(StandardCharsets.UTF_8), macGenerator));
    }
}
