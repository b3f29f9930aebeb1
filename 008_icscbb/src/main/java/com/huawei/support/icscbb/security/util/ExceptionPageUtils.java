/*
 * Builds self-contained HTML pages for not-found, no-permission and download-only errors, each in
 * English or Chinese depending on a language code, and writes one of them to the servlet response.
 * redirectErrorPage is the entry point: it reads the "lang" cookie, picks a page builder by error
 * type and streams the HTML as UTF-8. For the remaining types it may instead redirect to a product
 * list page when the request path has enough segments. Builders that take a response set its
 * status before returning markup, so the caller must still write the string out.
 */
package com.huawei.support.icscbb.security.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.security.constant.CommonConstants;
import com.huawei.support.icscbb.util.file.StreamUtils;
import com.huawei.support.icscbb.util.http.CookiesUtils;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * 异常页面工具类.
 */
public class ExceptionPageUtils {
    /**
     * Used only when the product-list redirect fails with an IOException.
     */
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ExceptionPageUtils.class);

    /**
     * Status set by noFoundSourcePage before its markup is built.
     */
    private static final int RESOURCE_NOT_FOUND = 404;

    /**
     * Status 401, set by both no-permission builders; downloadPage sets no status at all.
     */
    private static final int NO_PERSSMION = 401;

    /**
     * Only these two exact, case-sensitive codes select Chinese text; anything else, such as
     * "zh-CN" or "ZH", falls back to English.
     */
    private static final String LANG_ZH = "zh";

    private static final String LANG_ZH_CN = "zh_CN";

    private ExceptionPageUtils() {
    }

    /**
     * Sets 404 on the response, then returns the page markup without writing it; the caller
     * decides how and whether to send it.
     */
    public static String noFoundSourcePage(String contextpath,
            String lang,final HttpServletResponse response) {
        response.setStatus(RESOURCE_NOT_FOUND);
        String five00Text= "Source Not Found";
        String go2Home= "previous page";
        // Strings.CS.equalsAny is null-safe, so a null lang simply keeps the English texts.
        if (Strings.CS.equalsAny(lang, LANG_ZH, LANG_ZH_CN)) {
            five00Text ="~啊~哦~并没有找到您要找的资源哟...";
            go2Home= "返回上一页";
        }
        // Icon link tags shared by all three page builders.
        String commonLink = commonLink();
        // contextpath is spliced in front of the image path, so the root context "" yields
        // /resources/images/exception.png. The .five00Link container is styled display:none, so on
        // this page only the image and the message are visible and the back link stays hidden.
        return "<!DOCTYPE html><html>"
                + "    <head>"
                + "        <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
                + "        <meta http-equiv='X-UA-Compatible' content='IE=edge'>"
                + "        <meta http-equiv='Cache-Control' content='no-cache'>"
                + "        <meta http-equiv='Pragma' content='no-cache'>"
                + "        <meta name='description' content='' />"
                + "        <meta name='keywords' content='' />"
                + commonLink
                + "                <title>NoSource</title>"
                + "                <style type='text/css'>"
                + "            .five00 {"
                + "                width: 600px;"
                + "                margin: auto;"
                + "                height: 538px;"
                + "                position: absolute;"
                + "                left: 0;"
                + "                top: 0;"
                + "                bottom: 0;"
                + "                right: 0;"
                + "            }"
                + "                        .five00Iamge {"
                + "                height: 363px;"
                + "                width: 511px;"
                + "                margin: 0 135px;"
                + "                background: url("+contextpath+"/resources/images/exception.png) no-repeat;"
                + "            }"
                + "                        .five00Text {"
                + "                width: 100%;"
                + "                float: left;"
                + "                height: 30px;"
                + "                margin-top: 40px;"
                + "                line-height: 30px;"
                + "                font-size: 22px;"
                + "                font-family: '微软雅黑';"
                + "                text-align: center;"
                + "                color: #333333;"
                + "            }"
                + "                        .five00Link {"
                + "                width: 100%;"
                + "                float: left;"
                + "                height: 50px;"
                + "                display: none;"
                + "                margin-top: 55px;"
                + "            }"
                + "                        .go2Home {"
                + "                width: 200px;"
                + "                height: 50px;"
                + "                line-height: 50px;"
                + "                font-family: '微软雅黑';"
                + "                text-align: center;"
                + "                font-size: 22px;"
                + "                color: #fff;"
                + "                float: left;"
                + "                background: #f0a4a5;"
                + "                cursor: pointer;"
                + "                margin-left: 200px;"
                + "                text-decoration: none;"
                + "            }"
                + "                        .go2Home:hover {"
                + "                background-color: #ec3f40;"
                + "            }"
                + "            .five00Link  .go2Home {color: #fff; }   "
                + "            .five00Link  .go2Home:visited {color: #fff; }   "
                + "        </style>"
                + "<script type=\"text/javascript\">"
                + "    function goback() {"
                + "        window.history.go(-1);"
                + "    }"
                + "</script>"
                + "    </head>"
                + "    <body>"
                + "        <div class='five00'>"
                + "            <div class='five00Iamge'></div>"
                + "            <div class='five00Text'>"+five00Text+"</div>"
                + "            <div class='five00Link'>"
                + "                <a class='go2Home' href='#' onclick='goback()'>"+go2Home+ "</a>"
                + "            </div>"
                + "        </div>"
                + "    </body>"
                + "</html>";
    }

    /**
     * Unlike the other builders it takes no response and sets no status, so the response keeps
     * whatever status it already has when the page is written.
     */
    public static String downloadPage(String contextpath, String lang) {
        // Heading, hint and button label are each resolved separately from lang by their own
        // helper, so all three switch language together.
        String five00Text = getFive00Text(lang);
        String five01Text = getFive01Text(lang);
        String download = getDownloadStr(lang);
        String commonLink = commonLink();
        // The second text block reuses the five00Text class, with an inline style that shrinks it
        // to 16px and removes its top margin.
        return "<!DOCTYPE html><html>"
                + "    <head>"
                + "        <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
                + "        <meta http-equiv='X-UA-Compatible' content='IE=edge'>"
                + "        <meta http-equiv='Pragma' content='no-cache'>"
                + "        <meta http-equiv='Cache-Control' content='no-cache'>"
                + "        <meta name='keywords' content='' />"
                + "        <meta name='description' content='' />"
                + commonLink
                + "                <title>Download File</title>"
                + "                <style type='text/css'>"
                + "            .five00 {"
                + "                width: 100%;"
                + "                height: 538px;"
                + "                overflow: hidden;"
                + "                padding-top: 215px;"
                + "                top: 0;"
                + "                left: 0;"
                + "                bottom: 0;"
                + "                right: 0;"
                + "            }"
                + "                        .five00Iamge {"
                + "                width: 245px;"
                + "                height: 110px;"
                + "                margin: 0px auto;"
                + "                background: url("+contextpath+"/resources/images/iconDownload.png) no-repeat;"
                + "            }"
                + "                        .five00Text {"
                + "                float: left;"
                + "                width: 100%;"
                + "                line-height: 36px;"
                + "                font-size: 24px;"
                + "                font-family: '微软雅黑';"
                + "                color: #666;"
                + "                text-align: center;"
                + "  margin-bottom: 15px;"
                + "          }"
                + "                        .five00Link {"
                + "                float: left;"
                + "                width: 100%;"
                + "                height: 30px;"
                + "                display:-ms-inline-flexbox;"
                + "                margin-top: 30px;"
                + "            }"
                + "                        .download {"
                + "                display: block;"
                + "            width: 100%;"
                + "        max-width: 160px;"
                + "                height: 36px;"
                + "                line-height: 36px;"
                + "                font-size: 14px;"
                + "                font-family: '微软雅黑';"
                + "                color: #fff;"
                + "                background: #d85050;"
                + "                text-align: center;"
                + "                cursor: pointer;"
                + "                margin: 0 auto;"
                + "                text-decoration: none;"
                + "            }"
                + "                        .download:hover {"
                + "                background-color: #ec3f40;"
                + "            }"
                + "            .five00Link  .download:visited {color: #fff; }   "
                + "            .five00Link  .download {color: #fff; }   "
                + "        </style>"
                + "<script type=\"text/javascript\">"
                + "                       </script>"
                + "    </head>"
                + "    <body>"
                + "        <div class='five00'>"
                + "            <div class='five00Iamge'></div>"
                + "            <div class='five00Text'>"+five00Text+"</div>"
                + "            <div class='five00Text' style='line-height: 16px;margin-top: 0px;font-size: 16px;'>"+five01Text+"</div>"
                + "            <div class='five00Link'>"
                + "                <a class='download' onclick='fileDownload()' style='border-radius:4px;'>"+download+ "</a>"
                + "            </div>"
                + "        </div>"
                + "    </body>"
                + "</html>";
    }

    /**
     * Button label for the download page.
     */
    private static String getDownloadStr(String lang) {
        String download = "Download";
        if (Strings.CS.equalsAny(lang, LANG_ZH, LANG_ZH_CN)) {
            download = "下载";
        }
        return download;
    }

    /**
     * Hint line shown under the heading of the download page.
     */
    private static String getFive01Text(String lang) {
        String five01Text = "Please download and view";
        if (Strings.CS.equalsAny(lang, LANG_ZH, LANG_ZH_CN)) {
            five01Text = "请您通过下载后查看";
        }
        return five01Text;
    }

    /**
     * Heading of the download page.
     */
    private static String getFive00Text(String lang) {
        String five00Text = "This document does not support online browsing";
        if (Strings.CS.equalsAny(lang, LANG_ZH, LANG_ZH_CN)) {
            five00Text = "该文档暂时不支持在线浏览";
        }
        return five00Text;
    }

    /**
     * Sets 401, then builds a page with a heading, an explanation and a back button whose onclick
     * calls window.history.go(-1).
     */
    public static String nopowerPage(String contextpath, String lang,
            final HttpServletResponse response) {
        response.setStatus(NO_PERSSMION);
        // Title, heading, explanation and button label all come from the same lang test, so the
        // page never mixes languages.
        String sorryText = getSorryText(lang);
        String permissionText = getPermissionText(lang);
        String go2Home = getGo2HomeStr(lang);
        String title = getTitleStr(lang);
        String commonLink = commonLink();
        // Unlike the 404 page, .five00Link here uses display: grid, so the back button is shown.
        return "<!DOCTYPE html><html>"
                + "    <head>"
                + "        <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
                + "        <meta http-equiv='Cache-Control' content='no-cache'>"
                + "        <meta http-equiv='X-UA-Compatible' content='IE=edge'>"
                + "        <meta http-equiv='Pragma' content='no-cache'>"
                + "        <meta name='keywords' content='' />"
                + "        <meta name='description' content='' />"
                + commonLink
                + "                <title>"+title+"</title>"
                + "                <style type='text/css'>"
                + "            .five00 {"
                + "                width: 600px;"
                + "                margin: auto;"
                + "                height: 700px;"
                + "                position: absolute;"
                + "                left: 0;"
                + "                top: 170px;"
                + "                bottom: 0;"
                + "                right: 0;"
                + "            }"
                + "                        .five00Iamge {"
                + "                height: 190px;"
                + "                width: 440px;"
                + "                margin: 0 auto;"
                + "                margin-top: 60px;"
                + "                background: url("+contextpath+"/resources/images/nopower.png) no-repeat;"
                + "            }"
                + "                        .go2Home {"
                + "                width: 120px;"
                + "                float: left;"
                + "                height: 36px;"
                + "                line-height: 35px;"
                + "                font-family: '微软雅黑';"
                + "                font-size: 14px;"
                + "                color: #fff;"
                + "                background:#d85050;"
                + "                cursor: pointer;"
                + "                text-align: center;"
                + "                margin-left: 247px;"
                + "                text-decoration: none;"
                + "                border-radius: 5px;"
                + "            }"
                + "                        .five01Text{"
                + "               color:#666;"
                + "              text-align: center;"
                + "              font-size: 16px;"
                + "                margin-left: 16px;"
                + "                       }"
                + "            .five00Link {"
                + "                float: left;"
                + "                width: 100%;"
                + "                display: grid;"
                + "                height: 50px;"
                + "                margin-top: 30px;"
                + "            }"
                + "            .five00Text {"
                + "                float: left;"
                + "                width: 100%;"
                + "                margin-top: 40px;"
                + "                height: 30px;"
                + "                font-size: 30px;"
                + "                line-height: 30px;"
                + "                text-align: center;"
                + "                font-family: '微软雅黑';"
                + "                font-weight:900; "
                + "                padding-bottom:10px;"
                + "                color: #666;"
                + "                margin-left: 10px;"
                + "            }"
                + "                        .go2Home:hover {"
                + "                background-color: #ec3f40;"
                + "            }"
                + "            .five00Link  .go2Home:visited {color: #fff; }   "
                + "            .five00Link  .go2Home {color: #fff; }   "
                + "        </style>"
                + "<script type=\"text/javascript\">"
                + "        function goback() {"
                + "              window.history.go(-1);"
                + "        }"
                + "</script>"
                + "    </head>"
                + "    <body>"
                + "        <div class='five00'>"
                + "            <div class='five00Iamge'></div>"
                + "            <div class='five00Text'>"+sorryText+"</div>"
                + "            <div class='five01Text'>"+permissionText+"</div>"
                + "                                   <div class='five00Link'>"
                + "                <a class='go2Home' href='#' onclick='goback()'>"+go2Home+ "</a>"
                + "            </div>"
                + "        </div>"
                + "    </body>"
                + "</html>";
    }

    /**
     * The Chinese title is a full sentence, while the English title is a short phrase.
     */
    private static String getTitleStr(String lang) {
        String title= "Permission denied";
        if (Strings.CS.equalsAny(lang, LANG_ZH, LANG_ZH_CN)) {
            title= "对不起，您暂时没有权限查看该资源。";
        }
        return title;
    }

    /**
     * Used by nopowerPage only; noFoundSourcePage inlines the same pair of labels.
     */
    private static String getGo2HomeStr(String lang) {
        String go2Home= "previous page";
        if (Strings.CS.equalsAny(lang, LANG_ZH, LANG_ZH_CN)) {
            go2Home= "返回上一页";
        }
        return go2Home;
    }

    /**
     * Explanation line under the heading on both no-permission pages.
     */
    private static String getPermissionText(String lang) {
        String permissionText= "You don't have permission to view this resource yet";
        if (Strings.CS.equalsAny(lang, LANG_ZH, LANG_ZH_CN)) {
            permissionText= "您暂时没有权限查看该资源";
        }
        return permissionText;
    }

    /**
     * Heading text on both no-permission pages.
     */
    private static String getSorryText(String lang) {
        String sorryText = "Sorry";
        if (Strings.CS.equalsAny(lang, LANG_ZH, LANG_ZH_CN)) {
            sorryText = "非常抱歉";
        }
        return sorryText;
    }

    /**
     * 页面不返回.
     * @param contextpath contextpath
     * @param lang lang
     * @param response response
     * @return 页面html
     */
    public static String nopowerPagedontback(String contextpath, String lang,
        final HttpServletResponse response) {
        // Sets the same 401 and uses the same texts as nopowerPage, but takes no button label from
        // lang. Its back link is hard-coded in Chinese and hidden with an inline display:none, so
        // the user is offered no way back.
        response.setStatus(NO_PERSSMION);
        String sorryText = getSorryText(lang);
        String permissionText = getPermissionText(lang);
        String title = getTitleStr(lang);
        String commonLink = commonLink();
        // The markup follows nopowerPage closely, apart from the hidden back link and a reordered
        // stylesheet.
        return "<!DOCTYPE html><html><head>"
            + "     <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
            + "     <meta http-equiv='X-UA-Compatible' content='IE=edge'>"
            + "     <meta http-equiv='Pragma' content='no-cache'>"
            + "     <meta http-equiv='Cache-Control' content='no-cache'>"
            + "     <meta name='keywords' content='' />"
            + "     <meta name='description' content='' />"
            + commonLink
            + "          <title>"+title+"</title>"
            + "          <style type='text/css'>"
            + "            .five00 {"
            + "                margin: auto;"
            + "                width: 600px;"
            + "                position: absolute;"
            + "                height: 700px;"
            + "                top: 170px;"
            + "                left: 0;"
            + "                right: 0;"
            + "                bottom: 0;"
            + "            }"
            + "                        .go2Home {"
            + "                float: left;"
            + "                width: 120px;"
            + "                line-height: 35px;"
            + "                height: 36px;"
            + "                font-size: 14px;"
            + "                color: #fff;"
            + "                font-family: '微软雅黑';"
            + "                cursor: pointer;"
            + "                margin-left: 247px;"
            + "                text-align: center;"
            + "                background:#d85050;"
            + "                text-decoration: none;"
            + "                border-radius: 5px;"
            + "            }"
            + "                        .five00Iamge {"
            + "                height: 190px;"
            + "                width: 440px;"
            + "                margin-top: 60px;"
            + "                margin: 0 auto;"
            + "                background: url("+contextpath+"/resources/images/nopower.png) no-repeat;"
            + "            }"
            + "                        .five01Text{"
            + "              text-align: center;"
            + "               color:#666;"
            + "              font-size: 16px;"
            + "                margin-left: 16px"
            + "                       }"
            + "            .five00Link {"
            + "                width: 100%;"
            + "                float: left;"
            + "                height: 50px;"
            + "                display: grid;"
            + "                margin-top: 30px;"
            + "            }"
            + "                        .five00Text {"
            + "                width: 100%;"
            + "                float: left;"
            + "                height: 30px;"
            + "                margin-top: 40px;"
            + "                line-height: 30px;"
            + "                font-size: 30px;"
            + "                font-family: '微软雅黑';"
            + "                text-align: center;"
            + "                color: #666;"
            + "                font-weight:900; "
            + "                padding-bottom:10px;"
            + "                margin-left: 10px;"
            + "            }"
            + "                        .go2Home:hover {"
            + "                background-color: #ec3f40;"
            + "            }"
            + "            .five00Link  .go2Home {color: #fff; }   "
            + "            .five00Link  .go2Home:visited {color: #fff; }   "
            + "        </style>"
            + "<script type=\"text/javascript\">"
            + "    function goback() {"
            + "        window.history.go(-1);"
            + "    }"
            + "</script>"
            + "    </head>"
            + "    <body>"
            + "        <div class='five00'>"
            + "            <div class='five00Iamge'></div>"
            + "            <div class='five00Text'>"+sorryText+"</div>"
            + "            <div class='five01Text'>"+permissionText+"</div>"
            + "                                   <div class='five00Link'>"
            + "                <a class='go2Home' href='#' onclick='goback()' style='display:none'>返回上一页</a>"
            + "            </div>"
            + "        </div>"
            + "    </body>"
            + "</html>";
    }

    /**
     * Three link tags point at the same protocol-relative icon URL on an external host, as icon,
     * shortcut icon and Bookmark; the protocol-relative form lets the browser reuse the page's own
     * scheme.
     */
    private static String commonLink() {
        return "<link href=\"//www.company.example/favicon.ico\" type=\"image/x-icon\" rel=\"icon\" />"
                + "<link href=\"//www.company.example/favicon.ico\" type=\"image/x-icon\" rel=\"shortcut icon\" />"
                + "<link href=\"//www.company.example/favicon.ico\" type=\"image/x-icon\" rel=\"Bookmark\" />";
    }

    /**
     * 重定向异常页面.
     *
     * @param request the request
     * @param response the response
     * @param type the type
     * @throws IOException IO异常
     */
    public static void redirectErrorPage(HttpServletRequest request, HttpServletResponse response, String type)
            throws IOException {
        // Read from the servlet context, so every page builder gets the deployed prefix for its
        // image URLs, for example "/app", or "" for a root deployment.
        String contextPath = request.getServletContext().getContextPath();
        Cookie[] cookies = request.getCookies();
        // Language comes only from the "lang" cookie; a missing or blank cookie defaults to
        // Chinese, not English.
        String lang = CookiesUtils.getCookieByKey(cookies, "lang");
        if (StringUtils.isBlank(lang)) {
            lang = LANG_ZH;
        }
        String errorPageHtml = "";
        // The constant is the receiver of equalsIgnoreCase, so a null type matches neither branch
        // and takes the not-found path.
        if (CommonConstants.PAGE_ERROR_TYPE_NOPERMISSION.equalsIgnoreCase(type)) {
            errorPageHtml = nopowerPage(contextPath, lang, response);
        } else if (CommonConstants.PAGE_ERROR_TYPE_NODLRESOURCE.equalsIgnoreCase(type)) {
            errorPageHtml = downloadPage(contextPath, lang);
        } else {
            // If hasProductName has already sent a redirect, nothing more may be written, so the
            // method returns before touching the output stream.
            if (hasProductName(request, response)) {
                return;
            }
            // Reached only when no redirect was sent; this call also sets the 404 status.
            errorPageHtml = noFoundSourcePage(contextPath, lang, response);
        }
        // The page builders have already set the status; the content type below declares UTF-8,
        // matching the bytes written next.
        ServletOutputStream outputStream = response.getOutputStream();
        response.setContentType("text/html;charset=UTF-8");
        outputStream.write(errorPageHtml.getBytes(StandardCharsets.UTF_8));
        // Handed to StreamUtils.closeCloseable only after the whole page has been written in a
        // single call.
        StreamUtils.closeCloseable(outputStream);
    }

    /**
     * Returns true only after it has sent a redirect to the product list, using the first path
     * segment after the context path as the product name. A blank part, too few segments or a
     * failed redirect gives false, and the caller then renders the 404 page.
     */
    private static boolean hasProductName(HttpServletRequest request, HttpServletResponse response) {
        try {
            String contextPath = request.getServletContext().getContextPath();
            String uri = HttpSecurityUtils.getRequestUriBySecurityMethod(request);
            // A root deployment has context path "", which counts as blank, so no redirect ever
            // happens there.
            if (StringUtils.isAnyBlank(contextPath, uri)) {
                return false;
            }
            // Example: context "/app" and uri "/app/phone/docs/a" give "phone/docs/a", three
            // parts, and a redirect with "phone"; "/app/phone/docs" gives two parts and returns
            // false. String.replace removes every "/app/" occurrence, not only the leading one.
            String[] splitUri = uri.replace(contextPath + "/", "").split("/");
            if (splitUri.length <= 2) {
                return false;
            }
            requestDispatcherToPlPage(splitUri[0], request, response);
            return true;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "SendRedirect Exception.");
            return false;
        }
    }

    /**
     * Despite its name, this sends a client redirect, not a server-side forward. The target is
     * contextPath + "/productList?pn=" with the product name encoded by the other package's
     * URLEncodedUtils, given "" as its encoding argument.
     */
    public static void requestDispatcherToPlPage(String productName, HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        response.sendRedirect(
            request.getServletContext().getContextPath()
                + "/productList?pn=" + com.huawei.support.cbb.util.http.URLEncodedUtils.encode(productName, ""));
    }
}
