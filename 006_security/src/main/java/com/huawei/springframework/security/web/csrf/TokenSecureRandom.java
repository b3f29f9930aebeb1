/*
 * Holds one process-wide SecureRandom that creates CSRF tokens as uppercase hexadecimal strings.
 * initInstance must run before getInstance returns a non-null object. The first call fixes the
 * generator, and later calls with another name are ignored.
 */
package com.huawei.springframework.security.web.csrf;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建CSRF令牌的随机数生成器（单例）
 */
public class TokenSecureRandom {
    private static final Logger LOG = LoggerFactory.getLogger(TokenSecureRandom.class);
    /**
     * volatile makes the fully built instance visible to threads that read it without the lock in
     * the double-checked initInstance.
     */
    private static volatile TokenSecureRandom singletonInstance;
    private static final String RANDOM_ALGORITHM = "SHA1PRNG";

    private SecureRandom secureRandom;

    /**
     * 创建TokenSecureRandom单例对象
     *
     * @param randomGenerator 随机数生成器
     */
    public static void initInstance(String randomGenerator) {
        if (singletonInstance == null) {
            synchronized (TokenSecureRandom.class) {
                if (singletonInstance == null) {
                    singletonInstance = new TokenSecureRandom(randomGenerator);
                }
            }
        }
    }

    public static TokenSecureRandom getInstance() {
        return singletonInstance;
    }

    /**
     * TokenSecureRandom
     * 根据配置的随机数生成器初始化SecureRandom
     *
     * @param randomGenerator 随机数生成器
     */
    public TokenSecureRandom(String randomGenerator) {
        try {
            // SHA1Random selects SHA1PRNG and BcStrongRandom uses BcRandomBuild; any other name,
            // including null, uses the platform's strong generator.
            if ("SHA1Random".equals(randomGenerator)) {
                this.secureRandom = SecureRandom.getInstance(RANDOM_ALGORITHM);
            } else if ("BcStrongRandom".equals(randomGenerator)) {
                BcRandomBuild bcRandomBuild = new BcRandomBuild();
                this.secureRandom = bcRandomBuild.buildBcSecureRandom();
            } else {
                this.secureRandom = SecureRandom.getInstanceStrong();
            }
        } catch (NoSuchAlgorithmException e) {
            // On failure the error is only logged and secureRandom stays null.
            LOG.error("[WSF-Core] Fail to creat csrf token, please check random algorithm.");
        }
    }

    /**
     * 创建CSRF令牌
     *
     * @return java.lang.String 大写十六进制的令牌字符串
     */
    public String createNewToken() {
        byte[] rbs = new byte[24];
        StringBuilder token = new StringBuilder(24);
        secureRandom.nextBytes(rbs);
        // 24个随机字节，每个字节转为两位大写十六进制拼接成令牌
        for (byte rb: rbs) {
            // Masking with 0xFF turns a signed byte into 0 to 255; for example, byte -1 becomes
            // 255 and hex ff, while byte 10 gives a, padded to 0A. As a result, 24 bytes always
            // yield 48 characters.
            String strTemp = Integer.toHexString(0xFF & rb);
            if (strTemp.length() < 2) {
                token.append(0);
            }
            // Locale.US keeps the uppercase mapping independent of the default locale.
            token.append(strTemp.toUpperCase(Locale.US));
        }
        return token.toString();
    }
}
