/*
 * Decorates passing responses with certificate-verification headers and never takes the not-next
 * branch, because isNotNext always returns false.
 */
package com.huawei.support.icslite.filter;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;

import jakarta.servlet.http.HttpServletResponse;

public class CertVerifySwitchFilter extends SwitchFilter {
    @Override
    public boolean isNotNext() {
        return false;
    }

    @Override
    public void filterNotNextHandler(HttpServletResponse httpServletResponse) {
    }

    @Override
    public void filterNextHandler(HttpServletResponse httpServletResponse) {
        // A switch status of exactly "0" leaves the response untouched; any other value adds both
        // headers.
        if (StringUtils.equals(NetworkConnServiceHandler.getInstance().getCertVerifySwitchStatus(), "0")) {
            return;
        }
        httpServletResponse.addHeader("SSL-Verify", "yes");
        httpServletResponse.setHeader("SslCert-Switch", "1");
    }
}
