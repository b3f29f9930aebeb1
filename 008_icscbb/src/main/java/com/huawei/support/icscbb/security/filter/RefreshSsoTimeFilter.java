/*
 * Switches the SSO token auto-renewal interval on each request. Keepalive URLs set it to 0, and
 * every other URL restores the interval captured from the SSO app config the first time a context
 * was available. The request always continues down the chain, including when there is no SSO
 * context.
 */
package com.huawei.support.icscbb.security.filter;

import com.huawei.his.idaas.sso.SsoApplication;
import com.huawei.his.idaas.sso.SsoContext;
import com.huawei.his.idaas.sso.authentication.AuthHandler;
import com.huawei.springframework.security.web.util.RequestUtils;
import com.huawei.support.icscbb.security.constant.CommonConstants;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import org.apache.commons.lang3.Strings;

public class RefreshSsoTimeFilter implements Filter {
    /**
     * Stays null until the first request that finds a non-null SsoContext, then holds the interval
     * configured at that moment.
     */
    private Integer originalTokenAutoRenewalInterval = null;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        SsoContext ssoContext = SsoApplication.getSsoContext();
        if (ssoContext != null) {
            if (originalTokenAutoRenewalInterval == null) {
                originalTokenAutoRenewalInterval = ssoContext.getAppConfig().getAppConfigInfo().getTokenAutoRenewalInterval();
            }

            HttpServletRequest req = RequestUtils.requestDowncast(request);
            String requestUrl = AuthHandler.getRequestUrlWithParas(req);
            // A case-insensitive substring test on the full URL with its parameters, so the
            // keepalive suffix also matches when it appears in the query string.
            if (Strings.CI.contains(requestUrl, CommonConstants.KEEPALIVE_URL_SUFFIX)) {
                ssoContext.getAppConfig().getAppConfigInfo().setTokenAutoRenewalInterval(0);
            } else {
                ssoContext.getAppConfig().getAppConfigInfo().setTokenAutoRenewalInterval(originalTokenAutoRenewalInterval);
            }
        }
        filterChain.doFilter(request, response);
    }
}
