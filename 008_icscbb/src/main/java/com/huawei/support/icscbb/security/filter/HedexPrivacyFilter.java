/*
 * Supplies the parent privacy filter with a system type read from the request URL: "2" when it
 * contains "enterpriseics/", otherwise "1".
 */
package com.huawei.support.icscbb.security.filter;

import com.huawei.support.icscbb.security.util.HttpSecurityUtils;
import com.huawei.support.sso.filter.AbstractPrivacyFilter;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.Strings;

/**
 * Privacy filter that derives the system type from the request URL
 *
 */
public class HedexPrivacyFilter extends AbstractPrivacyFilter {
    private static final String CARRIER_TYPE = "1";

    private static final String ENTERPRISE_TYPE = "2";

    @Override
    protected String getSystemType(HttpServletRequest httpServletRequest) {
        // A null request yields an empty type instead of either constant.
        if (httpServletRequest == null) {
            return "";
        }
        String url = HttpSecurityUtils.getRequestUrlBySecurityMethod(httpServletRequest).toString();

        // The carrier marker is checked first, so a URL containing both markers yields "1".
        if (Strings.CS.contains(url, "carrierics/")) {
            return CARRIER_TYPE;
        }
        if (Strings.CS.contains(url, "enterpriseics/")) {
            return ENTERPRISE_TYPE;
        }

        // URLs with neither marker fall back to the carrier type.
        return CARRIER_TYPE;
    }
}
