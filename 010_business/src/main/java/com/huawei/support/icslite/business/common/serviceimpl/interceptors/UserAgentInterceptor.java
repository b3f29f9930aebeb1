/*
 * Stamps every outgoing OkHttp request with a User-Agent header built fresh on each call. The
 * header joins the app version, the OS name, the configured system language, a scene label and a
 * fixed verification marker, separated by semicolons.
 */
package com.huawei.support.icslite.business.common.serviceimpl.interceptors;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.IOException;

import lombok.NoArgsConstructor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * UserAgent拦截器
 *
 */
@NoArgsConstructor
public class UserAgentInterceptor implements Interceptor {
    private static final String SEMICOLON_SEPARATOR = ";";

    /**
     * 拦截器流程
     *
     * @param chain chain对象
     * @return okhttp响应
     * @throws IOException http异常
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any User-Agent the caller set, so this interceptor always decides the
        // final value.
        Request originalRequest = chain.request();
        // 添加userAgent
        Request requestWithUserAgent = originalRequest.newBuilder()
            .header("User-Agent", buildUserAgent())
            .build();
        return chain.proceed(requestWithUserAgent);
    }

    private String buildUserAgent() {
        String softVersion = IcsCommonServiceHandler.getInstance().getAppVersion();
        // A blank version becomes "Unknown", so the first segment is never empty.
        if (StringUtils.isBlank(softVersion)) {
            softVersion = "Unknown";
        }
        // For example, version "2.1", OS "Linux", language "en" and scene "support" give a value
        // ending in "/ 2.1;Linux;en;carrier;icslite_verify_version".
        Object[] userAgents = new String[] {
            "ICS Lite / " + softVersion,
            System.getProperty("os.name"),
            ConfigServiceHandler.getInstance().get("system.lang"),
            getAppScene(),
            "icslite_verify_version"
        };
        return StringUtils.joinWith(SEMICOLON_SEPARATOR, userAgents);
    }

    private String getAppScene() {
        String scene = ConfigServiceHandler.getInstance().get("system.ics.scene");
        // Only a scene equal to "support", ignoring case, maps to "carrier", and any other value,
        // including a missing one, maps to "enterprise".
        return StringUtils.equalsIgnoreCase(scene, "support") ? "carrier" : "enterprise";
    }
}
