package com.huawei.his.xarmor.dm.algorithm.hash;

import com.huawei.his.xarmor.dm.engine.random.RandomUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

/**
 *
 *<p>
 * Title: Hash
 *</p>
 *<p>
 * Description: Hash parent class
 *</p>
 */
public class Hash {
    private static final String SHA1 = "SHA-1";

    private static final String SHA256 = "SHA-256";

    // HMac-SHA1
    private static final String HMAC_SHA1 = "HmacSHA1";

    // Salt random characters, default is 16
    private static final int LEN = 16;

    // Used to generate random SALT
    private static final char[] HEX_CHAR = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * sha1 Hash, encoded base64
     *
     * @param inputString input string
     * @param salt Salt Values
     * @return SHA1 Hash, encoded base64
     * @throws NoSuchAlgorithmException
     *           throw exception when the algorithm is not supported
     */
    public static String sha1ToBase64(String inputString, String salt)
            throws NoSuchAlgorithmException {
        // A SHA-1 digest is always 20 bytes, which Base64-encodes to 28 characters.
        return Base64.encodeBase64String(hash(inputString, salt, SHA1));
    }

    /**
     * sha1 Hash, hex string
     *
     * @param inputString input string
     * @param salt Salt Values
     * @return hex SHA1 Hash
     * @throws NoSuchAlgorithmException
     *            throw exception when the algorithm is not supported
     */
    public static String sha1ToHex(String inputString, String salt)
            throws NoSuchAlgorithmException {
        // The 20-byte SHA-1 digest gives 40 lowercase hex characters.
        return Hex.encodeHexString(hash(inputString, salt, SHA1));
    }

    /**
     * sha256 Hash, encoded base64
     *
     * @param inputString input string
     * @param salt Salt Values
     * @return System SHA256 Hash, encoded base64
     * @throws NoSuchAlgorithmException
     *                 throw exception when the algorithm is not supported
     */
    public static String sha256ToBase64(String inputString, String salt)
            throws NoSuchAlgorithmException {
        // A SHA-256 digest is always 32 bytes, which Base64-encodes to 44 characters.
        return Base64.encodeBase64String(hash(inputString, salt, SHA256));
    }

    /**
     * sha256 Hash, hex string
     *
     * @param inputString input string
     * @param salt Salt Values
     * @return SHA256 Hash, hex string
     *
     * @throws NoSuchAlgorithmException
     *             throw exception when the algorithm is not supported
     */

    public static String sha256ToHex(String inputString, String salt)
            throws NoSuchAlgorithmException {
        // The 32-byte SHA-256 digest gives 64 lowercase hex characters.
        return Hex.encodeHexString(hash(inputString, salt, SHA256));
    }

    /**
     * HMac-sha1 Hash, encoded base64
     *
     * @param inputString input string
     * @param salt Salt Values
     * @return HMac-sha1 Base64 encoded Hash
     * @throws NoSuchAlgorithmException
     *                 throw exception when the algorithm is not supported
     * @throws InvalidKeyException
     *                 throw exception when the Key value is invalid
     * @throws UnsupportedEncodingException
     *                 throw this  exception when the character encoding is not supported
     */

    public static String hmacSha1ToBase64(String inputString, String salt)
            throws NoSuchAlgorithmException, InvalidKeyException,
            UnsupportedEncodingException {
        return Base64.encodeBase64String(hmacSha1(inputString, salt));
    }

    /**
     * HMac-sha1 Hash, hex string
     *
     * @param inputString input string
     * @param salt Salt Values
     * @return HMac-sha1 Hash, hex string
     * @throws NoSuchAlgorithmException
     *                 throw exception when the algorithm is not supported
     * @throws InvalidKeyException
     *                 throw exception when the Key value is invalid
     * @throws UnsupportedEncodingException
     *                 throw this  exception when the character encoding is not supported
     */

    public static String hmacSha1ToHex(String inputString, String salt)
            throws NoSuchAlgorithmException, InvalidKeyException,
            UnsupportedEncodingException {
        return Hex.encodeHexString(hmacSha1(inputString, salt));
    }

    /**
     * HMAC-SHA1 Hash, return byte[]
     *
     * @param inputString input string
     * @param secret The secret key used by HMAC-SHA1 algorithm
     * @return HMAC-SHA1 Hash
     * @throws NoSuchAlgorithmException
     *             throw exception when the algorithm is not supported
     * @throws InvalidKeyException
     *             throw exception when the Key value is invalid
     * @throws UnsupportedEncodingException
     *             throw this  exception when the character encoding is not supported
     */
    public static byte[] hmacSha1(String inputString, String secret)
            throws NoSuchAlgorithmException, InvalidKeyException,
            UnsupportedEncodingException {
        // Null or empty input returns an empty byte array, so both encoders return an empty
        // string; no key is built in that case.
        if (StringUtils.isEmpty(inputString)) {
            return "".getBytes(StandardCharsets.UTF_8);
        }

        String secretTemp = null;
        // With no secret, a fresh 16-character hex key is drawn on every call and never returned,
        // so the same input gives a different MAC each time.
        if (StringUtils.isEmpty(secret)) {
            secretTemp = getSalt();
        } else {
            secretTemp = secret;
        }

        SecretKeySpec secretKey = new SecretKeySpec(
                secretTemp.getBytes(StandardCharsets.UTF_8), HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(secretKey);

        // The result is always 20 bytes, whatever the key length.
        return mac.doFinal(inputString.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * message digest, return Hash Value
     *
     * @param inputString input string
     * @param salt Salt Values
     * @param hashAlg hash algorithm
     * @return message digest
     * @throws NoSuchAlgorithmException
     *             throw exception when the algorithm is not supported
     */

    public static byte[] hash(String inputString, String salt,
            String hashAlg) throws NoSuchAlgorithmException {
        String newInputString = inputString;
        // Null or empty input returns an empty array without hashing, so the salt is ignored in
        // that case.
        if (StringUtils.isEmpty(inputString)) {
            return "".getBytes(StandardCharsets.UTF_8);
        }
        // Append the salt, or a random one when none is given, to the input string
        if (StringUtils.isEmpty(salt)) {
            // The drawn salt is not returned to the caller, so only a supplied salt gives a
            // repeatable digest.
            newInputString = newInputString.concat(getSalt());
        } else {
            // The salt goes after the input, e.g. input "abc" with salt "x1" hashes the UTF-8
            // bytes of "abcx1".
            newInputString = newInputString.concat(salt);
        }

        byte[] inputBytes = newInputString.getBytes(StandardCharsets.UTF_8);

        // An unknown algorithm name throws NoSuchAlgorithmException here. A new digest object is
        // built per call, so no state is shared between calls.
        MessageDigest messageDigest = MessageDigest.getInstance(hashAlg);

        return messageDigest.digest(inputBytes);
    }

    /*
     * Generate random SALT values
     *
     * @return SALT
     */
    private static String getSalt() {
        // PRNG Random Number
        SecureRandom random = RandomUtils.getInstance().getFastRandom();
        // The loop bound reads this capacity, which is LEN, so the salt is always 16 characters
        // long.
        StringBuilder sbStr = new StringBuilder(LEN);
        for (int i = 0; i < sbStr.capacity(); i++) {
            // nextInt(LEN) gives 0 to 15, which covers exactly the 16 entries of HEX_CHAR.
            sbStr.append(HEX_CHAR[random.nextInt(LEN)]);
        }
        return sbStr.toString();
    }
}
