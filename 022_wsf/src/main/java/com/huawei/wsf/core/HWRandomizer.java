package com.huawei.wsf.core;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Randomizer;
import org.owasp.esapi.errors.EncryptionException;

/**
 * 随机管理器
 */
public final class HWRandomizer {
    private HWRandomizer() {

    }

    /**
     * get Randomizer
     * @return the Randomizer
     */
    private static Randomizer getRandomizer() {
        // Looked up on every call rather than cached, so each method uses whatever randomizer
        // ESAPI currently returns.
        return ESAPI.randomizer();
    }

    /**
     * Get Random String
     * 
     * @param  length 		Random String length
     * @param  characterSet Random String character set
     * @return Random string
     */
    public static String getRandomString(int length, char[] characterSet) {
        return getRandomizer().getRandomString(length, characterSet);
    }

    /**
     * Get Random Boolean
     * 
     * @return Random Boolean
     */
    public static boolean getRandomBoolean() {
        return getRandomizer().getRandomBoolean();
    }
	
	/**
	 * Get Random int
	 * @param min minimum
	 * @param max maximum
     * @return Random int
     */
    public static int getRandomInteger(int min, int max) {
        return getRandomizer().getRandomInteger(min, max);
    }
	
	/**
     * Get Random long
     * @return Random long
     */
    public static long getRandomLong() {
        return getRandomizer().getRandomLong();
    }
	
	/**
     * Get Random float
     * @param min minimum
     * @param max maximum
     * @return Random float
     */
    public static float getRandomFloat(float min, float max) {
        // Despite the float name, this delegates to ESAPI's getRandomReal with the same bounds.
        return getRandomizer().getRandomReal(min, max);
    }
	
	/**
     * Get Random Filename
     * @param extension File Extension
     * @return Random Filename
     */
    public static String getRandomFilename(String extension) {
        return getRandomizer().getRandomFilename(extension);
    }
	
	/**
	 * Get Random GUID
     * @return Random GUID
     */
    public static String getRandomGUID() {
        try {
            return getRandomizer().getRandomGUID();
        } catch (EncryptionException e) {
            throw new IllegalStateException("Can't create a random GUID.", e);
        }
    }
	
	/**
	 * Get Random Bytes
	 * @param length byte's length
     * @return Random Bytes
     */
    public static byte[] getRandomBytes(int length) {
        // Also supplies the salt bytes for HWEncryptor.getSalt.
        return getRandomizer().getRandomBytes(length);
    }
}
