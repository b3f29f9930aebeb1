package com.huawei.support.icscbb.util.http;

import jakarta.servlet.http.Cookie;

/**
 * Cookie工具类
 *
 */
public final class CookiesUtils {
    private CookiesUtils() {
    }

    /**
     * 按名称取cookie的值
     *
     * @param cookies 请求的cookie，可为null
     * @param key cookie名称
     * @return cookie值，同名多个时取最后一个，没有时返回空串
     */
    public static String getCookieByKey(Cookie[] cookies, String key) {
        String cookieValue = "";
        if (cookies == null || key == null) {
            return cookieValue;
        }
        for (Cookie cookie : cookies) {
            if (cookie != null && key.equals(cookie.getName())) {
                cookieValue = cookie.getValue();
            }
        }
        return cookieValue;
    }
}
