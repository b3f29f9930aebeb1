/*
 * Provides static helpers around servlet requests and responses: reading the session user and
 * client address, URL encoding and decoding, writing a file download, deriving context paths and
 * domain names, emitting CSRF meta tags and checking URLs. Errors are logged through
 * CodeCCUtils.INSTANCE with the class logger. Most helpers then return "" or false rather than
 * throwing.
 */
package com.huawei.support.icscbb.log.common.util;

import static com.huawei.support.icscbb.log.common.constant.SecurityLogConstants.ILLEGAL_PARAMETER;

import com.huawei.it.support.usermanage.helper.UserInfoBean;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.util.HttpSecurityUtils;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.security.web.csrf.CsrfToken;

/**
 * Description: HTTP请求处理工具类
 */
public class HttpUtils {

    /**
     * LOGGER
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HttpUtils.class);

    /**
     * IE信号集合
     */
    private static final String[] IE_BROWSER_SIGNALS = {"MSIE", "Trident", "Edge"};

    /**
     * The private constructor prevents instances of this static helper class.
     */
    private HttpUtils() {}

    /**
     * Description: 获取UserId
     * <br>
     *
     * @param requestS the requestS
     * @return the userId
     */
    public static String getUserId(HttpServletRequest requestS) {
        // A null request is logged and mapped to "", the same value that is returned when no user
        // is found.
        if (requestS == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, ILLEGAL_PARAMETER);
            return "";
        }
        // getSession(false) reads an existing session only, so a request without a session yields
        // "" and no session is created as a side effect.
        HttpSession sessionS = requestS.getSession(false);
        if (sessionS == null) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Session is null.");
            return "";
        }
        Object objUserInfoBean = sessionS.getAttribute("_SESSION_USER_INFO");
        UserInfoBean userInfoBean = null;
        // The instanceof check also rejects a missing attribute. Any value that is not a
        // UserInfoBean therefore ends as "".
        if (objUserInfoBean instanceof UserInfoBean) {
            userInfoBean = (UserInfoBean) objUserInfoBean;
        }
        if (userInfoBean == null) {
            return "";
        }
        return userInfoBean.getUid();
    }

    /**
     * Description: 获取RemoteAddr
     * <br>
     *
     * @param request the request
     * @return the remoteAddr
     */
    public static String getRemoteAddr(HttpServletRequest request) {
        // Both remote-address helpers return "" for a null request and otherwise pass the
        // container's value through.
        if (request == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, ILLEGAL_PARAMETER);
            return "";
        }
        return request.getRemoteAddr();
    }

    /**
     * Description: 获取RemoteHost
     * <br>
     *
     * @param request the request
     * @return the remoteHost
     */
    public static String getRemoteHost(HttpServletRequest request) {
        if (request == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, ILLEGAL_PARAMETER);
            return "";
        }
        return request.getRemoteHost();
    }

    /**
     * Description: 文件下载
     * <br>
     *
     * @param filename the filename
     * @param block the block
     * @param request the request
     * @param resp the resp
     * @return boolean
     */
    public static boolean downloadFile(String filename, byte[] block, HttpServletRequest request, HttpServletResponse resp) {
        // A null or empty payload returns false before the response is reset, so nothing already
        // set on the response is cleared.
        if (block == null || block.length == 0) {
            return false;
        }
        String tempFilename = filename;
        // reset() drops any buffered content and headers set earlier, so the download headers
        // below start from an empty response. It runs before the stream is opened and written.
        resp.reset();
        try (ServletOutputStream out = resp.getOutputStream()) {
            String userAgent = request.getHeader("User-Agent");
            // 解决各浏览器中文文件名乱码问题
            if (Strings.CS.containsAny(userAgent, IE_BROWSER_SIGNALS)) { // IE浏览器
                tempFilename = URLEncoder.encode(tempFilename, StandardCharsets.UTF_8.name());
                // URLEncoder writes a space as '+' and a literal '+' as %2B, so only spaces change
                // here: "my file.txt" becomes "my%20file.txt".
                tempFilename = tempFilename.replace("+", "%20"); // 将空格转换为%20;
            } else {
                // Other browsers receive the raw UTF-8 bytes. Reading them as ISO-8859-1 gives one
                // char per byte, and the header then carries those same bytes.
                tempFilename = new String(tempFilename.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
            }
            resp.addHeader("Content-Disposition", "attachment;filename=\"" + tempFilename + "\"");
            resp.addHeader("Content-Length", "" + block.length);
            resp.setContentType("application/octet-stream");
            out.write(block, 0, block.length);
            return true;
        } catch (IOException e) {
            // On a write failure the error is logged, an errorinfo header is set and false is
            // returned. By this point try-with-resources has already closed the stream.
            CodeCCUtils.INSTANCE.errorLog(LOG, "DownloadFile error.", e);
            resp.setHeader("errorinfo", "file write fail!");
        }
        return false;
    }

    /**
     * Description: URL解码
     * <br>
     *
     * @param str the str
     * @return the urlDecodedStr
     */
    public static String decode(String str) {
        String result = "";
        if (StringUtils.isBlank(str)) {
            return result;
        }
        try {
            // Every '+' is first turned into %2B so that URLDecoder keeps it as a plus instead of
            // a space: "a+b%20c" decodes to "a+b c". Blank input or a decoding error returns "".
            result = URLDecoder.decode(str.replaceAll("\\+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Occur exception", e);
        }

        return result;
    }

    /**
     * Description: URL编码
     * <br>
     *
     * @param str the str
     * @return the urlEncodedStr
     */
    public static String encode(String str) {
        String result = "";
        if (StringUtils.isBlank(str)) {
            return result;
        }
        try {
            result = URLEncoder.encode(str, StandardCharsets.UTF_8.name());
            // URLEncoder emits spaces as '+' and a literal '+' as %2B, so this swap touches only
            // spaces: "a b+c" becomes "a%20b%2Bc".
            result = result.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Occur exception", e);
        }

        return result;
    }

    /**
     * Description: 获取域名
     * <br>
     *
     * @param request the request
     * @return the domain name
     */
    public static String getDomainNameFromRequest(HttpServletRequest request) {
        StringBuffer url = HttpSecurityUtils.getRequestUrlBySecurityMethod(request);
        return url.delete(url.length() - HttpSecurityUtils.getRequestUriBySecurityMethod(request).length(), url.length())
            .append(request.getServletContext().getContextPath()).append("/").toString();
    }

    /**
     * Description: 获取Context path
     * <br>
     *
     * @param originalContextPath the originalContextPath
     * @return the newContextPath
     */
    public static String getContextPath(String originalContextPath) {
        if (StringUtils.isBlank(originalContextPath)) {
            return "";
        }
        // The first character is skipped as the leading '/', and text up to the next '/' is kept:
        // "/ics/doc/view" gives "ics", and "/ics" gives "ics".
        String tempContextPath = originalContextPath.substring(1);
        int index = tempContextPath.indexOf("/");
        return index > -1 ? tempContextPath.substring(0, index) : tempContextPath;
    }

    /**
     * Description: 判断是否是微软浏览器
     * <br>
     *
     * @param request the request
     * @return boolean
     */
    public static boolean isMSBrowser(HttpServletRequest request) {
        // Does a case-sensitive substring match on the same three signals that downloadFile uses.
        // A request without a User-Agent counts as not Microsoft.
        String userAgent = request.getHeader("User-Agent");
        if (userAgent == null) {
            return false;
        }
        for (String signal : IE_BROWSER_SIGNALS) {
            if (userAgent.contains(signal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Description: 获取新的context path
     * <br>
     *
     * @param icsScene the icsScene
     * @param contextPath the contextPath
     * @return the newContextPath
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

        // Only a scene list with exactly one entry can change the path: "ICSS-Carrier" gives
        // "/carrierics", while "ICSS-Carrier,ICSS-Enterprise" has two entries and keeps
        // contextPath. split drops trailing empty parts, so "ICSS-Enterprise," still counts as one
        // entry.
        if (sceneList != null && sceneList.size() == 1) {
            if (sceneList.contains("ICSS-Carrier")) {
                newContextPath = "/carrierics";
            } else if (sceneList.contains("ICSS-Enterprise")) {
                newContextPath = "/enterpriseics";
            } else {
                CodeCCUtils.INSTANCE.infoLog(LOG, "The scene not ICS-Carrier or ICS-Enterprise");
            }
        }
        return newContextPath;
    }

    /**
     * Description: 校验必填参数是否为空，或topicId和topicUrl是否同时为空
     * <br>
     *
     * @param language the language
     * @param projectid the projectid
     * @param version the version
     * @param topicId the topicId
     * @param topicUrl the topicUrl
     * @return boolean
     */
    public static boolean checkParameter(String language, String projectid, String version, String topicId, String topicUrl) {
        // Returns true when the input fails the check, meaning any of the first three values is
        // blank or both topicId and topicUrl are blank. With all three set and only topicUrl
        // given, it returns false.
        return (StringUtils.isAnyBlank(language, projectid, version)
            || (StringUtils.isBlank(topicId) && StringUtils.isBlank(topicUrl)));
    }

    /**
     * Description: 对字符串进行转码
     * <br>
     *
     * @param request the request
     * @param str the str
     * @return String
     */
    public static String processingTranscoding(HttpServletRequest request, String str) {
        String tempStr = str;
        try {
            // Applies the same filename transcoding as downloadFile, choosing the branch through
            // isMSBrowser. If encoding throws, the original str is returned.
            boolean isMsie = isMSBrowser(request);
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
     * Description: 当前请求生成的csrf token和请求头名-供前端请求使用。
     * <br>
     *
     * @param request the request
     * @return the headerHtmlFragment
     */
    public static String getTokenMetaHtml(HttpServletRequest request) {
        // Reads the CsrfToken that Spring Security exposes as the "_csrf" request attribute.
        // Without one, both meta tags are still emitted with empty content.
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
        // 生成meta html，包含csrf token值及其请求头名
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("   <meta name=\"_csrf\" content=\"" + tokenVal + "\" />");
        stringBuilder.append("   <meta name=\"_csrf_header\" content=\"" + tokenHeadName + "\" />");
        return stringBuilder.toString();
    }

    /**
     * Description: 判断字符串是否是url
     * <br>
     *
     * @param value the value
     * @return boolean
     */
    public static boolean isUrl(String value) {
        boolean isUrl = true;
        try {
            // new URI checks the syntax, and toURL also requires an absolute URI with a scheme the
            // JDK knows. So "relative/path" and a null value both land in the catch and give
            // false.
            new URI(value).toURL();
        } catch (Exception e) {
            isUrl = false;
            CodeCCUtils.INSTANCE.errorLog(LOG, "Url is not valid.");
        }
        return isUrl;
    }

    /**
     * Description: 获取服务器地址
     * <br>
     *
     * @return server address
     */
    public static String getServerAddress() {
        String ipAddress = "";
        try {
            // Resolves the local host and returns its address, or "" when the lookup fails.
            InetAddress inetAddress = InetAddress.getLocalHost();
            ipAddress = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Unknown host exception occurred.", e);
        }
        return ipAddress;
    }

}
