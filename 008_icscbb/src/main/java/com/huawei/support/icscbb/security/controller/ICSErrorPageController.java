/*
 * Renders an error page chosen by the "code" request parameter. Codes 400–409 and 500–505 each get
 * their own message in the model: English by default, or Chinese when lang is exactly "zh". The
 * code also picks one of three view names. The lookup runs as a cascade: getdocfile checks
 * 400–404, then hands off to getErrorPage for 405–409, which hands off to getOtherErrorPage for
 * 500–505 and everything else. After the message is set, the browser-upgrade prompt texts and page
 * language are added, and the code itself is HTML-attribute-encoded into the model before the view
 * name is returned.
 */
package com.huawei.support.icscbb.security.controller;

import com.huawei.wsf.core.HWEncoder;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("")
public class ICSErrorPageController {
    /**
     * Only an exact, case-sensitive match selects the Chinese messages, so "ZH" or "zh-CN" still
     * get English text.
     */
    private static final String ERROR_PAGE_LANG = "zh";

    private static final String ERROR_PAGE_MASSAGE = "errorMassage";

    private static final String ERROR_PAGE_CODE = "errorPageCode";

    /**
     * View name shared by every 4xx code this class recognises, in both getdocfile and
     * getErrorPage.
     */
    private static final String ERROR_PAGE_SERIES = "400series";

    /**
     * 报错页面出现的情况
     *
     * @param request 请求
     * @param response 响应
     * @param model 返回页面
     * @return 报错页面
     */
    @RequestMapping(
            path = "/errorpage.do",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "text/html; charset=UTF-8")
    public String getdocfile(HttpServletRequest request, HttpServletResponse response, Model model) {
        // The code is compared as a string, never parsed, so " 404" or "0404" match no case and
        // end in the generic fallback.
        String errorCode = request.getParameter("code");
        // Null, empty or whitespace-only codes become "-1", which matches no case and lands in the
        // "otherseries" view; it also keeps the value non-null for the encoder at the end.
        if (StringUtils.isBlank(errorCode)) {
            errorCode = "-1";
        }
        String lang = request.getParameter("lang");
        // Every branch below assigns errorPage, so the null start value is never returned.
        String errorPage = null;
        // Strings.CS.equals is case-sensitive and null-safe, so a missing lang simply fails the
        // "zh" check and keeps the English text.
        if (Strings.CS.equals(errorCode, "400")) {
            String errorMassage = "Bad Request";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "请求语法错误，服务器无法理解";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
            errorPage = ERROR_PAGE_SERIES;
        } else if (Strings.CS.equals(errorCode, "401")) {
            String errorMassage = "Unauthorized";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "请求要求用户的身份认证";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
            errorPage = ERROR_PAGE_SERIES;
        } else if (Strings.CS.equals(errorCode, "402")) {
            String errorMassage = "Payment Required";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "保留，将来使用";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
            errorPage = ERROR_PAGE_SERIES;
        } else if (Strings.CS.equals(errorCode, "403")) {
            String errorMassage = "Forbidden";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "服务器拒绝访问";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
            errorPage = ERROR_PAGE_SERIES;
        } else if (Strings.CS.equals(errorCode, "404")) {
            String errorMassage = "Not Found";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "您所请求的资源无法找到";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
            errorPage = ERROR_PAGE_SERIES;
        } else {
            // Anything outside 400–404 is delegated; for example "503" passes through
            // getErrorPage's checks to getOtherErrorPage and comes back as "500series".
            errorPage = getErrorPage(model, errorCode, lang);
        }
        // The prompt follows lang on its own rule. A blank lang gives English messages above but a
        // Chinese prompt here: no lang with code "404" yields "Not Found" with pageLang "zh".
        this.iePromptTips(model, lang);
        // The raw parameter (or "-1") is echoed into the page, so it is encoded for an HTML
        // attribute context before going into the model.
        model.addAttribute(ERROR_PAGE_CODE, HWEncoder.encodeForHTMLAttribute(errorCode));
        return errorPage;
    }

    /**
     * 获取报错页面
     *
     * @param model model
     * @param errorCode code
     * @param lang lang
     * @return 报错页面
     */
    private String getErrorPage(Model model, String errorCode, String lang) {
        // Default for 405–409; only the delegate's result at the end replaces it.
        String errorPage = ERROR_PAGE_SERIES;
        if (Strings.CS.equals(errorCode, "405")) {
            String errorMassage = "Method Not Allowed";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "请求中的方法被禁止";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "406")) {
            String errorMassage = "Not Acceptable";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "服务端无法完成请求";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "407")) {
            String errorMassage = "Proxy Authentication Required";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "请求要求代理身份认证";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "408")) {
            String errorMassage = "Request Time-out";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "请求超时";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "409")) {
            String errorMassage = "Conflict";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "服务器处理请求发送冲突";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else {
            // Codes that are not 405–409 move on, and the delegate's view name replaces the 4xx
            // default.
            errorPage = getOtherErrorPage(model, errorCode, lang);
        }
        return errorPage;
    }

    /**
     * 获取其他页面
     *
     * @param model model
     * @param errorCode code
     * @param lang lang
     * @return 其他页面
     */
    private String getOtherErrorPage(Model model, String errorCode, String lang) {
        // View for 500–505; only the final else branch changes it.
        String errorPage = "500series";
        if (Strings.CS.equals(errorCode, "500")) {
            String errorMassage = "Internal Server Error";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "服务发送异常";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "501")) {
            String errorMassage = "Not Implemented";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "服务器无法完成该请求";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "502")) {
            String errorMassage = "Bad Gateway";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "服务器无响应";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "503")) {
            String errorMassage = "Service Unavailable";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "服务器暂时无法处理请求";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "504")) {
            String errorMassage = "Gateway Time-out";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "充当网关或代理的服务器，未及时从远端服务器获取请求";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else if (Strings.CS.equals(errorCode, "505")) {
            String errorMassage = "HTTP Version not supported";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "服务器不支持请求的HTTP协议的版本，无法完成处理";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
        } else {
            // Any unmatched code, including the "-1" set for a blank code, gets this generic
            // message and the "otherseries" view.
            String errorMassage = "Tomcat is Error";
            if (Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
                errorMassage = "Tomcat 有误";
            }
            model.addAttribute(ERROR_PAGE_MASSAGE, errorMassage);
            errorPage = "otherseries";
        }
        return errorPage;
    }

    /**
     * 浏览器提示信息
     *
     * @param model model
     * @param lang lang
     */
    private void iePromptTips(Model model, String lang) {
        // Here a blank lang (null, empty or whitespace) counts as Chinese, unlike the message
        // lookup, which takes the Chinese text only for exactly "zh".
        if (StringUtils.isBlank(lang) || Strings.CS.equals(lang, ERROR_PAGE_LANG)) {
            model.addAttribute("iePrompt", "提示");
            model.addAttribute("content", "尊敬的用户，您的IE浏览器版本过低，为获取更好的浏览体验，请升级您的IE浏览器。");
            model.addAttribute("update", "升级");
            // pageLang is fixed to "zh" in this branch, so a blank lang never reaches the model.
            model.addAttribute("pageLang", ERROR_PAGE_LANG);
        } else {
            model.addAttribute("iePrompt", "Reminder");
            model.addAttribute("content", "To have a better experience, please upgrade your IE browser.");
            model.addAttribute("update", "UPGRADE");
            // Any other lang value is client input written into the page, so it is
            // HTML-attribute-encoded rather than stored as sent.
            model.addAttribute("pageLang", HWEncoder.encodeForHTMLAttribute(lang));
        }
    }
}
