// Stand-in for the web-server SSO client library: there is no SSO server, so a sign-in redirect fails.
package com.huawei.his.idaas.sso.authentication;

import com.huawei.his.idaas.sso.core.exception.BusinessException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public final class AuthHandler {
    private AuthHandler() {
    }

    /**
     * Always throws: no SSO server is configured for the desktop program.
     */
    public static void loginAndRedirect2GivenUrl(HttpServletRequest request, HttpServletResponse response,
        String url) throws IOException, BusinessException {
        throw new BusinessException("SSO sign-in is not available");
    }

    /**
     * The request URL with its query string, if any.
     */
    public static String getRequestUrlWithParas(HttpServletRequest request) {
        String url = request.getRequestURL().toString();
        String query = request.getQueryString();
        return query == null ? url : url + "?" + query;
    }
}
