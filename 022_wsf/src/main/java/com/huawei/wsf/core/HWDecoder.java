package com.huawei.wsf.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

/**
 * 解编码
 */
public final class HWDecoder {
    private HWDecoder() {
    }

    /**
     * decode For HTML
     * 
     * @param input string to decode
     * @return the decoded string
     * 
     */
    public static String decodeForHTML(final String input) {
        // Delegates to the ESAPI encoder configured at runtime, as does every method here but the
        // charset form of decodeFromURL.
        return ESAPI.encoder().decodeForHTML(input);
    }

    /**
     * Decode From URL
     * 
     * @param input string to decode
     * @return the decoded string
     * @throws EncodingException
     * 
     */
    public static String decodeFromURL(final String input) throws EncodingException {
        // Failures surface as EncodingException; this wrapper does not catch them.
        return ESAPI.encoder().decodeFromURL(input);
    }

    /**
     * Decode from URL
     * 
     * @param input       string to decode
     * @param charsetName the charset name
     * @return the decode string
     * @throws EncodingException EncodingException
     */
    public static String decodeFromURL(final String input, String charsetName) throws EncodingException {
        if (input == null) {
            return null;
        }
        try {
            return URLDecoder.decode(input, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException("Decoding failure", "Character encoding not supported: " + charsetName, e);
        } catch (IllegalArgumentException e) {
            throw new EncodingException("Decoding failure", "Problem URL decoding input", e);
        }
    }

    /**
     * Decode from Base64
     * 
     * @param input the string to decode
     * @return decode result byte array
     * @throws IOException
     * 
     */
    public static byte[] decodeFromBase64(String input) throws IOException {
        // Exceptions reach the caller unchanged. HWEncryptor also treats a null result as no data.
        return ESAPI.encoder().decodeFromBase64(input);
    }
}
