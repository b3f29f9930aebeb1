/*
 * Narrows the inherited network check: the not-next branch applies only when the network is closed
 * and the Aspose license is not enabled.
 */
package com.huawei.support.icslite.filter;

import com.huawei.support.icslite.business.docexport.serviceimpl.AsposeServiceHandler;

/**
 * AsposeNetworkSwitchFilter
 * 判断是否加载aspose相关功能
 *
 */
public class AsposeNetworkSwitchFilter extends NetworkSwitchFilter {
    @Override
    public boolean isNotNext() {
        return super.isNotNext() && isLicenseUnable();
    }

    private boolean isLicenseUnable() {
        return !(AsposeServiceHandler.getInstance().isLicenseEnabled());
    }
}
