/*
 * Filter for HWICS libraries. The inherited doFilter runs only when the first local lib is HWICS.
 * It then removes each online lib whose upgrade type is blank or one of UPGRADE_TYPE_UNIQUE and
 * UPGRADE_TYPE_INIT, before OnlineHwicsVersionCompareFilter runs in the chain.
 */
package com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.impl;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.constant.IcsCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.OnlineFilterAbstract;

/**
 * 过滤 非升级 文档
 */
public class OnlineHwicsNoUpgradeAttributeFilter extends OnlineFilterAbstract {
    @Override
    public boolean canApply(CompareLibDto libBaseDo) {
        return StringUtils.equalsIgnoreCase("HWICS", libBaseDo.getLibPlatFormType());
    }

    @Override
    public boolean canNotUpgradeLib(CompareLibDto libBaseDo) {
        String upgradeType = libBaseDo.getUpgradeType();
        boolean isWrongUpgradeType = StringUtils.equalsAny(upgradeType,
            new CharSequence[]{IcsCompareConstants.UPGRADE_TYPE_UNIQUE, IcsCompareConstants.UPGRADE_TYPE_INIT});
        boolean isBlankUpgradeType = StringUtils.isBlank(upgradeType);
        // A true result makes the base doFilter remove this lib from the online list.
        return isWrongUpgradeType || isBlankUpgradeType;
    }
}
