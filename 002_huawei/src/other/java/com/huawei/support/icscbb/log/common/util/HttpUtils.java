package com.huawei.support.icscbb.log.common.util;

import com.huawei.it.support.usermanage.helper.UserInfoBean;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.web.csrf.CsrfToken;

/**
 * HTTP utils, class for the encapsulation of HTTP-related operations.
 *
 */
public class HttpUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HttpUtils.class);

    /**
     * User-Agent substrings treated as Internet Explorer or legacy Edge. Both downloadFile and
     * isMSBrowser read this array, so they pick the same filename encoding.
     */
    private static final String[] IE_BROWSER_SIGNALS = { "MSIE", "Trident", "Edge" };

    private HttpUtils() {
    }

    /**
     * Get user's id from the session
     * 
     * @param requestS
     *            request
     * @return UserId
     */
    public static String getUserId(HttpServletRequest requestS) {
        if (requestS == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            return "";
        }
        // Passing false means no session is created just to read the user. A request without a
        // session gets "".
        HttpSession sessionS = requestS.getSession(false);
        if (sessionS == null) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "session is null.");
            return "";
        }
        Object objUserInfoBean = sessionS.getAttribute("_SESSION_USER_INFO");
        UserInfoBean userInfoBean = null;
        // The instanceof check also rejects a missing attribute (null) and objects of any other
        // type. Both give "" instead of a ClassCastException.
        if (objUserInfoBean instanceof UserInfoBean) {
            userInfoBean = (UserInfoBean) objUserInfoBean;
        }
        if (userInfoBean == null) {
            return "";
        }
        return userInfoBean.getUid();
    }

    /**
     * Get Host IP address from HTTP request
     * @param request http request
     * @return HostIp
     */
    public static String getRemoteAddr(HttpServletRequest request) {
        if (request == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            return "";
        }
        return request.getRemoteAddr();
    }

    /**
     * Get Host name from HTTP request
     * @param request http request
     * @return HostName
     */
    public static String getRemoteHost(HttpServletRequest request) {
        if (request == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            return "";
        }
        return request.getRemoteHost();
    }

    /**
     * Download file with the given filename and file contents
     *
     * @param filename filename
     * @param block file contents
     * @param request request
     * @param resp response
     * @return Result(true or false)
     */
    public static boolean downloadFile(String filename, byte[] block, HttpServletRequest request,
        HttpServletResponse resp) {
        if (block == null || block.length == 0) {
            return false;
        }
        String tempFilename = filename;
        // Clears headers and buffered content before the attachment headers are set. Under the
        // servlet API this throws IllegalStateException if the response is already committed.
        resp.reset();
        try (ServletOutputStream out = resp.getOutputStream()) {
            String userAgent = request.getHeader("User-Agent");
            // containsAny is false for a null User-Agent, so a request without the header takes
            // the non-IE branch.
            if (StringUtils.containsAny(userAgent, IE_BROWSER_SIGNALS)) {
                tempFilename = URLEncoder.encode(tempFilename, StandardCharsets.UTF_8.name());
                // URLEncoder turns spaces into '+', which the browser would show literally in the
                // saved name. For example, "a b.txt" becomes "a+b.txt" and then "a%20b.txt".
                tempFilename = tempFilename.replace("+", "%20");
            } else {
                // Each UTF-8 byte becomes one ISO-8859-1 char. The raw UTF-8 bytes reach the
                // header when it is written as ISO-8859-1.
                tempFilename = new String(tempFilename.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
            }
            resp.addHeader("Content-Disposition", "attachment;filename=\"" + tempFilename + "\"");
            // The length comes from the byte array that is written, not from the filename.
            resp.addHeader("Content-Length", "" + block.length);
            resp.setContentType("application/octet-stream");
            out.write(block, 0, block.length);
            return true;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "downloadFile error.");
            resp.setHeader("errorinfo", "file write fail!");
            return false;
        }
    }

    /**
     * URL decoding that keeps a literal '+' instead of turning it into a space
     * 
     * @param str
     *            Specifies the original string to be decoded
     * @return Returns the decoded string
     */
    public static String decode(String str) {
        String result = "";
        // Blank input (null, empty or whitespace only) returns "" without decoding. An
        // UnsupportedEncodingException also leaves "".
        if (StringUtils.isBlank(str)) {
            return result;
        }
        try {
            // URLDecoder would turn '+' into a space. Escaping it as "%2B" first makes it decode
            // back to '+'. For example, "a+b%20c" becomes "a%2Bb%20c" and then "a+b c".
            str = str.replaceAll("\\+", "%2B");
            result = URLDecoder.decode(str, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "occur exception", e);
        }
        return result;
    }

    /**
     * URL Encoding
     * 
     * @param str
     *            Specifies the original string to be encoded
     * @return Returns the encoded string
     */
    public static String encode(String str) {
        String result = "";
        if (StringUtils.isBlank(str)) {
            return result;
        }
        try {
            result = URLEncoder.encode(str, StandardCharsets.UTF_8.name());
            // URLEncoder writes spaces as '+'. A literal '+' in the input is already "%2B" at this
            // point, so only spaces change. For example, "a b+c" becomes "a%20b%2Bc".
            result = result.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "occur exception", e);
        }
        return result;
    }

    /**
     * Get the domain name from the request
     * 
     * @param request
     *            request
     * @return domain name followed by the context path and "/"
     */
    public static String getDomainNameFromRequest(HttpServletRequest request) {
        // get http://host:port,should filter include /
        StringBuffer url = request.getRequestURL();
        return url.delete(url.length() - request.getRequestURI().length(), url.length()).append(request.getServletContext().getContextPath())
            .append("/")
            .toString();
    }

    /**
     * Gets the context path
     *
     * @param originalContextPath original context path
     * @return String
     */
    public static String getContextPath(String originalContextPath) {
        if (StringUtils.isBlank(originalContextPath)) {
            return "";
        }
        // Drops the first character and keeps only the first path segment. For example, "/app/sub"
        // gives "app" and "/app" gives "app".
        originalContextPath = originalContextPath.substring(1);
        int index = originalContextPath.indexOf("/");
        return index > -1 ? originalContextPath.substring(0, index) : originalContextPath;
    }

    /**
     * Returns whether the request comes from Internet Explorer
     * 
     * @param request
     *            Specifies requests
     * @return If true, it indicated that the request is from the Internet Explorer browser. Otherwise, it wasn’t the Internet Explorer browser.
     */
    public static boolean isMSBrowser(HttpServletRequest request) {
        String userAgent = request.getHeader("User-Agent");
        if (userAgent == null) {
            return false;
        }
        // Same signals as downloadFile, with an explicit null guard for a missing User-Agent.
        for (String signal : IE_BROWSER_SIGNALS) {
            if (userAgent.contains(signal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return new contextPath
     * 
     * @param icsScene
     *            环境参数
     * @param contextPath
     *            项目名
     * @return new
     */
    public static String getNewContextPath(String icsScene, String contextPath) {
        String newContextPath = contextPath;
        if (StringUtils.isBlank(icsScene)) {
            return newContextPath;
        }

        String[] array = icsScene.split(",");
        List<String> sceneList = null;
        if (array != null && array.length > 0) {
            sceneList = Arrays.asList(array);
        }
        // Only a single scene is mapped. A list of two or more scenes keeps the given context
        // path. For example, "ICSS-Carrier" gives "/carrierics", while
        // "ICSS-Carrier,ICSS-Enterprise" returns contextPath unchanged.
        if (sceneList != null && sceneList.size() == 1) {
            if (sceneList.contains("ICSS-Carrier")) {
                newContextPath = "/carrierics";
            } else if (sceneList.contains("ICSS-Enterprise")) {
                newContextPath = "/enterpriseics";
            } else {
                CodeCCUtils.INSTANCE.infoLog(LOG, "the scene not ICSS-Carrier or ICSS-Enterprise");
            }
        }
        return newContextPath;
    }

    /**
     * Get a specific cookie value by the given key from the given cookieArray
     * 
     * @param cookies
     *            Specifies the cookieArray
     * @param key
     *            Specifies the key
     * @return Returns the value
     */
    public static String getCookieByKey(Cookie[] cookies, String key) {
        String cookieValue = "";
        if (cookies == null || cookies.length == 0) {
            return cookieValue;
        }
        // The loop has no break, so if several cookies share the name, the last one wins. A key
        // that is not found gives "".
        for (Cookie cookie : cookies) {
            String cookieName = cookie.getName();
            if (StringUtils.isNotBlank(cookieName) && cookieName.equals(key)) {
                cookieValue = cookie.getValue();
            }
        }
        return cookieValue;
    }

    /**
     * Determine if the parameter is valid.
     * 
     * @param language
     *            http request parameter
     * @param projectid
     *            http request parameter
     * @param version
     *            http request parameter
     * @param topicId
     *            http request parameter
     * @param topicUrl
     *            http request parameter
     * @return False represents that the parameters are legal. True is the opposite.
     */
    public static boolean checkParameter(String language, String projectid, String version, String topicId,
        String topicUrl) {
        // true means invalid: any of language, projectid or version is blank, or topicId and
        // topicUrl are both blank. One topic identifier is enough.
        return StringUtils.isAnyBlank(language, projectid, version)
            || (StringUtils.isBlank(topicId) && StringUtils.isBlank(topicUrl));
    }

    /**
     * Chinese transcoding
     * 
     * @param request
     *            http request
     * @param str
     *            Filename that requires transcoding
     * @return str Filename encoded
     */
    public static String processingTranscoding(HttpServletRequest request, String str) {
        // Same filename encoding as downloadFile. If encoding fails, the input is returned
        // unchanged.
        String tempStr = str;
        try {
            boolean isMsie = HttpUtils.isMSBrowser(request);
            if (isMsie) {
                tempStr = URLEncoder.encode(tempStr, StandardCharsets.UTF_8.name());
                tempStr = tempStr.replace("+", "%20");
            } else {
                tempStr = new String(tempStr.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
            }
        } catch (UnsupportedEncodingException e1) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Chinese transcoding failed.");
        }
        return tempStr;
    }

    /**
     * Get token meta html
     *
     * @param request Specifies request
     *
     * @return Return token meta html
     */
    public static String getTokenMetaHtml(HttpServletRequest request) {
        // Reads the "_csrf" request attribute. When it is missing or not a CsrfToken, both meta
        // tags get empty content.
        Object objCsrfToken = request.getAttribute("_csrf");
        CsrfToken csrfToken = null;
        if (objCsrfToken instanceof CsrfToken) {
            csrfToken = (CsrfToken) objCsrfToken;
        }
        String tokenVal = "";
        String tokenHeadName = "";
        if (csrfToken != null) {
            tokenVal = csrfToken.getToken();
            tokenHeadName = csrfToken.getHeaderName();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("   <meta name=\"_csrf\" content=\"" + tokenVal + "\" />");
        stringBuilder.append("   <meta name=\"_csrf_header\" content=\"" + tokenHeadName + "\" />");
        return stringBuilder.toString();
    }

    /**
     * To determine whether this is a legal url
     *
     * @param value value
     *
     * @return true是, false否
     */
    public static boolean isUrl(final String value) {
        boolean isUrl = true;
        try {
            // Only parses the string, checking syntax and a known protocol. No connection is
            // opened.
            new URL(value);
        } catch (MalformedURLException e) {
            isUrl = false;
            CodeCCUtils.INSTANCE.errorLog(LOG, "url is not valid.");
        }
        return isUrl;
    }

    /**
     * Get the local IP address
     *
     * @return Local IP address
     */
    public static String getServerAddress() {
        String ipAddress = "";
        try {
            // On UnknownHostException the result stays "", so callers must accept an empty
            // address.
            InetAddress inetAddress = InetAddress.getLocalHost();
            ipAddress = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "unknown host exception occurred.", e);
        }
        return ipAddress;
    }
}
