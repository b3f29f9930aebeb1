/*
 * Checks a hostname by delegating to HttpsURLConnection's default verifier after rejecting an
 * empty host. If that default is missing or is itself a DMHostnameVerifier, it returns false,
 * which prevents it from calling itself once it has been installed as the default.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.lang3.StringUtils;

/**
 ** 控制三方平台地址的合法性判断
 **/
public class DMHostnameVerifier implements HostnameVerifier {
    /**
     * Verify boolean
     *
     * @param host    the host
     * @param session the session
     * @return the boolean
     */
    @Override
    public boolean verify(String host, SSLSession session) {
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        if (defaultVerifier == null || defaultVerifier instanceof DMHostnameVerifier) {
            return false;
        }
        return defaultVerifier.verify(host, session);
    }
}
