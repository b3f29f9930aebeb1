package com.huawei.wsf.core;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Map;

import javax.crypto.SecretKey;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.AccessControlException;
import org.owasp.esapi.errors.AuthenticationException;
import org.owasp.esapi.errors.EncryptionException;
import org.owasp.esapi.reference.KeyedHTTPUtilities;

/**
 * HTTP请求合规校验
 */
public final class HWHttpUtilities {
    private HWHttpUtilities() {
    }

    /**
     * assertSecureChannel
     * 
     * @param request http request
     * @return true if assertion passes
     * 
     */
    public static boolean isSecureChannel(HttpServletRequest request) {
        // ESAPI's AccessControlException is turned into false; any other exception still
        // propagates.
        try {
            ESAPI.httpUtilities().assertSecureChannel(request);
            return true;
        } catch (AccessControlException e) {
            return false;
        }
    }

    /**
     * assertSecureRequest
     * 
     * @param request http request
     * @return true if assertion passes
     * 
     */
    public static boolean isSecureRequest(HttpServletRequest request) {
        try {
            // As in isSecureChannel, only AccessControlException maps to false.
            ESAPI.httpUtilities().assertSecureRequest(request);
            return true;
        } catch (AccessControlException e) {
            return false;
        }
    }

    /**
     * 判断http请求是否为POST请求
     * 
     * @param request HTTP请求
     * @return HTTP请求是否为POST请求
     */
    public static boolean isPostMethod(HttpServletRequest request) {
        String receivedMethod = request.getMethod();
        String requiredMethod = "POST";
        // The comparison is exact and case-sensitive, so a method reported as "post" does not
        // count as POST.
        return receivedMethod.equals(requiredMethod);
    }

    /**
     * change Session Identifier
     * 
     * @param request HttpServletRequest
     * @return HttpSession
     * @throws AuthenticationException
     * 
     */
    public static HttpSession changeSessionIdentifier(HttpServletRequest request) throws AuthenticationException {
        // ESAPI moves the old session's attributes into a new session and invalidates the old one.
        // Use the returned session from here on.
        return ESAPI.httpUtilities().changeSessionIdentifier(request);
    }

    /**
     * decrypt Hidden Field
     * 
     * @param encrypted encrypted data
     * @param key key
     * @return decrypted value
     * 
     */
    public static String decryptHiddenField(String encrypted, SecretKey key) {
        return KeyedHTTPUtilities.getInstance().decryptHiddenField(encrypted, key);
    }

    /**
     * encrypt Hidden Field
     * 
     * @param value data
     * @param key secrete key
     * @return encrypted value
     * @throws EncryptionException
     * 
     */
    public static String encryptHiddenField(String value, SecretKey key) throws EncryptionException {
        return KeyedHTTPUtilities.getInstance().encryptHiddenField(value, key);
    }

    /***
     * @param queryString
     * @param key secrete key
     * @return encrypted query string
     * @throws EncryptionException
     * 
     */
    public static String encryptQueryString(String queryString, SecretKey key) throws EncryptionException {
        // Pairs with decryptQueryString, which needs the same key to read the result.
        return KeyedHTTPUtilities.getInstance().encryptQueryString(queryString, key);
    }

    /***
     * @param encryptedQuery
     * @param key secrete key
     * @return decrypted query parameters
     * @throws EncryptionException
     * 
     */
    public static Map<String, String> decryptQueryString(String encryptedQuery, SecretKey key)
            throws EncryptionException {
        return KeyedHTTPUtilities.getInstance().decryptQueryString(encryptedQuery, key);
    }

    /**
     * decrypt State From Cookie
     * 
     * @param request http request
     * @param key secrete key
     * @return decrypted state
     * @throws EncryptionException
     * 
     */
    public static Map<String, String> decryptStateFromCookie(HttpServletRequest request, SecretKey key)
            throws EncryptionException {
        // Pairs with encryptStateInCookie; both sides must use the same secret key.
        return KeyedHTTPUtilities.getInstance().decryptStateFromCookie(request, key);
    }

    /**
     * encrypt State in Cookie
     * 
     * @param response http response
     * @param cleartext clear data
     * @param key secrete key
     * @throws EncryptionException
     * 
     */
    public static void encryptStateInCookie(HttpServletResponse response, Map<String, String> cleartext, SecretKey key)
            throws EncryptionException {
        KeyedHTTPUtilities.getInstance().encryptStateInCookie(response, cleartext, key);
    }

    /**
     * Send Redirect
     * 
     * @param response http response
     * @param location location
     * @throws AccessControlException
     * @throws IOException
     * 
     */
    public static void sendRedirect(HttpServletResponse response, String location)
            throws AccessControlException, IOException {
        // AccessControlException and IOException from ESAPI reach the caller unchanged.
        ESAPI.httpUtilities().sendRedirect(response, location);
    }
}
