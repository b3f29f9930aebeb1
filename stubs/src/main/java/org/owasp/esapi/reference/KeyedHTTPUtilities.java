// Stand-in for the key-taking HTTPUtilities methods of a modified ESAPI (no published ESAPI has them): hidden fields, query strings and cookie state encrypted under the caller's key through the served ESAPI encryptor.
package org.owasp.esapi.reference;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.HTTPUtilities;
import org.owasp.esapi.codecs.Hex;
import org.owasp.esapi.crypto.CipherText;
import org.owasp.esapi.crypto.PlainText;
import org.owasp.esapi.errors.EncodingException;
import org.owasp.esapi.errors.EncryptionException;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * The HTTPUtilities forms that encrypt under a given secret key. Encrypted text is the hex form of the portable
 * serialized CipherText; state lives in the cookie "estate" as an encrypted query string.
 */
public final class KeyedHTTPUtilities {
    private static final String ESTATE = "estate";

    private static final KeyedHTTPUtilities INSTANCE = new KeyedHTTPUtilities();

    private KeyedHTTPUtilities() {
    }

    public static KeyedHTTPUtilities getInstance() {
        return INSTANCE;
    }

    public String encryptHiddenField(String value, SecretKey key) throws EncryptionException {
        return encryptString(value, key);
    }

    public String decryptHiddenField(String encrypted, SecretKey key) {
        try {
            return decryptString(encrypted, key);
        } catch (EncryptionException e) {
            throw new IntrusionException("Invalid request", "Tampering detected. Hidden field data did not decrypt properly.", e);
        }
    }

    public String encryptQueryString(String queryString, SecretKey key) throws EncryptionException {
        return encryptString(queryString, key);
    }

    public Map<String, String> decryptQueryString(String encryptedQuery, SecretKey key) throws EncryptionException {
        return queryToMap(decryptString(encryptedQuery, key));
    }

    public Map<String, String> decryptStateFromCookie(HttpServletRequest request, SecretKey key)
            throws EncryptionException {
        String encrypted;
        try {
            encrypted = ESAPI.httpUtilities().getCookie(request, ESTATE);
        } catch (ValidationException e) {
            throw new EncryptionException("State cookie invalid", "Can't read the state cookie", e);
        }
        if (encrypted == null) {
            return new HashMap<>();
        }
        return queryToMap(decryptString(encrypted, key));
    }

    public void encryptStateInCookie(HttpServletResponse response, Map<String, String> cleartext, SecretKey key)
            throws EncryptionException {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : cleartext.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(ESAPI.encoder().encodeForURL(entry.getKey())).append('=')
                        .append(ESAPI.encoder().encodeForURL(entry.getValue()));
            }
        } catch (EncodingException e) {
            throw new EncryptionException("Error generating encrypted cookie", e.getLogMessage(), e);
        }
        String encrypted = encryptString(sb.toString(), key);
        if (encrypted.length() > HTTPUtilities.MAX_COOKIE_LEN) {
            throw new EncryptionException("Error generating encrypted cookie",
                    "Encrypted cookie state of " + encrypted.length() + " longer than allowed " + HTTPUtilities.MAX_COOKIE_LEN);
        }
        ESAPI.httpUtilities().addCookie(response, new Cookie(ESTATE, encrypted));
    }

    private static String encryptString(String plaintext, SecretKey key) throws EncryptionException {
        CipherText ct = ESAPI.encryptor().encrypt(key, new PlainText(plaintext.getBytes(StandardCharsets.UTF_8)));
        return Hex.encode(ct.asPortableSerializedByteArray(), false);
    }

    private static String decryptString(String encrypted, SecretKey key) throws EncryptionException {
        byte[] serialized = Hex.decode(encrypted);
        if (serialized == null) {
            throw new EncryptionException("Invalid encrypted text", "Encrypted text is not hexadecimal");
        }
        CipherText ct = CipherText.fromPortableSerializedBytes(serialized);
        return ESAPI.encryptor().decrypt(key, ct).toString();
    }

    private static Map<String, String> queryToMap(String query) throws EncryptionException {
        Map<String, String> map = new HashMap<>();
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(ESAPI.encoder().decodeFromURL(pair.substring(0, eq)),
                            ESAPI.encoder().decodeFromURL(pair.substring(eq + 1)));
                }
            }
        } catch (EncodingException e) {
            throw new EncryptionException("Invalid encrypted query", e.getLogMessage(), e);
        }
        return map;
    }
}
