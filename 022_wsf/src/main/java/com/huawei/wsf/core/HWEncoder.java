package com.huawei.wsf.core;

import com.huawei.wsf.util.EmptyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.errors.EncodingException;

/**
 * 防止输出注入
 */
public final class HWEncoder {
    /**
     * Leading characters that make spreadsheet programs read a cell as a formula: = + - @ and
     * their fullwidth forms U+FF1D, U+FF0B, U+FF0D, U+FF20. The list is filled once here and only
     * read afterwards.
     */
    private static List<String> csvList = new ArrayList<>(8);

    private static final Pattern QUOTATION_MARKS_PATTERN = Pattern.compile("\"");

    static {
        csvList.add("=");
        csvList.add("+");
        csvList.add("-");
        csvList.add("@");
        csvList.add("\uff1d");
        csvList.add("\uff0b");
        csvList.add("\uff0d");
        csvList.add("\uff20");
    }

    private HWEncoder() {
    }

    /**
     * encode for html string
     * 
     * @param input string to encode
     * @return encoded string
     * 
     */
    public static String encodeForHTML(String input) {
        // Every encodeFor method but the charset form of encodeForURL delegates to the ESAPI
        // encoder configured at runtime, so the output depends on that configuration.
        return ESAPI.encoder().encodeForHTML(input);
    }

    /**
     * encode for html attribute string
     * 
     * @param input string to encode
     * @return encoded string
     * 
     */
    public static String encodeForHTMLAttribute(String input) {
        return ESAPI.encoder().encodeForHTMLAttribute(input);
    }

    /**
     * encode For css string
     * 
     * @param input string to encode
     * @return encoded string
     * 
     */
    public static String encodeForCSS(String input) {
        return ESAPI.encoder().encodeForCSS(input);
    }

    /**
     * encode For JavaScript
     * 
     * @param input string to encode
     * @return encoded string
     * 
     */
    public static String encodeForJavaScript(String input) {
        return ESAPI.encoder().encodeForJavaScript(input);
    }

    /**
     * encode For VBScript
     * 
     * @param input string to encode
     * @return encoded string
     * 
     */
    public static String encodeForVBScript(String input) {
        return ESAPI.encoder().encodeForVBScript(input);
    }

    /**
     * encode For SQL string
     * 
     * @param codec string codec
     * @param input string to codec
     * @return encoded string
     */
    public static String encodeForSQL(Codec codec, String input) {
        // The codec picks the database dialect. GaussCodec, for instance, doubles single quotes.
        return ESAPI.encoder().encodeForSQL(codec, input);
    }

    /**
     * encode For OS string
     * 
     * @param codec string codec
     * @param input string to codec
     * @return encoded string
     * 
     */
    public static String encodeForOS(Codec codec, String input) {
        return ESAPI.encoder().encodeForOS(codec, input);
    }

    /**
     * encode for LDAP string
     * 
     * @param input string to codec
     * @return encoded string
     * 
     */
    public static String encodeForLDAP(String input) {
        return ESAPI.encoder().encodeForLDAP(input);
    }

    /**
     * encode for LDAP string
     * 
     * @param input          string to codec
     * @param encodeWildcard encode wildcard
     * @return encoded string
     * 
     */
    public static String encodeForLDAP(String input, boolean encodeWildcard) {
        // With encodeWildcard false, the asterisk is left unescaped and still acts as a wildcard
        // in the filter.
        return ESAPI.encoder().encodeForLDAP(input, encodeWildcard);
    }

    /**
     * encode For DN String
     * 
     * @param input string to codec
     * @return encoded string
     * 
     */
    public static String encodeForDN(String input) {
        return ESAPI.encoder().encodeForDN(input);
    }

    /**
     * encode for xpath string
     * 
     * @param input string to codec
     * @return encoded string
     * 
     */
    public static String encodeForXPath(String input) {
        return ESAPI.encoder().encodeForXPath(input);
    }

    /**
     * encode For XML
     * 
     * @param input string to codec
     * @return encoded string
     * 
     */
    public static String encodeForXML(String input) {
        return ESAPI.encoder().encodeForXML(input);
    }

    /**
     * encode For XML Attribute
     * 
     * @param input string to codec
     * @return encoded string
     * 
     */
    public static String encodeForXMLAttribute(String input) {
        return ESAPI.encoder().encodeForXMLAttribute(input);
    }

    /**
     * encode For URL
     * 
     * @param input       string to codec
     * @return the encode string
     * @throws EncodingException EncodingException
     */
    public static String encodeForURL(String input) throws EncodingException {
        return ESAPI.encoder().encodeForURL(input);
    }

    /**
     * encode For URL
     * 
     * @param input       string to codec
     * @param charsetName the charset name
     * @return the encode string
     * @throws EncodingException EncodingException
     */
    public static String encodeForURL(String input, String charsetName) throws EncodingException {
        try {
            return input == null ? null : URLEncoder.encode(input, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException("Encoding failure", "Character encoding not supported: " + charsetName, e);
        }
    }

    /**
     * encode For Base64
     * 
     * @param input the bytes to encode
     * @param wrap  the wrap flag
     * @return the encoded string
     * 
     */
    public static String encodeForBase64(byte[] input, boolean wrap) {
        // With wrap true the output is broken into lines. getSerializedCipherTextString passes
        // false to get a single line.
        return ESAPI.encoder().encodeForBase64(input, wrap);
    }

    /**
     * encode for csv cell, need flush encode when export in the web scenario.
     * 
     * @param value the value
     * @return the encode csv string
     */
    public static String encodeForCSVCell(String value) {
        // Null or empty values are returned unchanged, without quotes.
        if (EmptyUtils.isEmpty(value)) {
            return value;
        }
        String valueTemp = value;
        // Only the first character is checked. A formula-starting cell gets a leading tab, so =1+2
        // is written as a tab followed by =1+2, all inside quotes.
        if (isSpecialChar(valueTemp.substring(0, 1))) {
            valueTemp = "\t" + valueTemp;
        }

        // StringBuffer is the type Matcher.appendReplacement accepts on every Java version.
        StringBuffer encodedValue = new StringBuffer();
        encodedValue.append('"');

        // Each double quote is doubled and the whole value is wrapped in quotes, so a"b becomes
        // "a""b". The replacement holds no $ or backslash, so it needs no escaping.
        Matcher matcher = QUOTATION_MARKS_PATTERN.matcher(valueTemp);
        while (matcher.find()) {
            matcher.appendReplacement(encodedValue, "\"\"");
        }
        matcher.appendTail(encodedValue);

        encodedValue.append('"');
        return encodedValue.toString();
    }

    /**
     * if is special char , return true
     * 
     * @param value the first character of the csv value
     * @return true if the value is a special char
     */
    private static boolean isSpecialChar(String value) {
        // Requires an exact match of the one leading character against csvList.
        return csvList.contains(value) ? true : false;
    }
}
