/*
 * Filter for HDX libraries. The inherited doFilter runs only when the first local lib is HDX. It
 * then drops each online lib whose auto-update level is blank or equals the AUTO_UPDATE_0 level,
 * before OnlineHdxVersionCompareFilter runs in the chain.
 */
package com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.impl;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.enums.HdxAutoUpdate;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.OnlineFilterAbstract;

/**
 * HDX没有升级属性过滤器
 */
public class OnlineHdxNoUpgradeAttributeFilter extends OnlineFilterAbstract {
    @Override
    public boolean canApply(CompareLibDto libBaseDo) {
        return "HDX".equalsIgnoreCase(libBaseDo.getLibPlatFormType());
    }

    @Override
    public boolean canNotUpgradeLib(CompareLibDto libBaseDo) {
        boolean isAutoUpdateToMe = StringUtils.equals(libBaseDo.getAutoUpdateToMe(),
            HdxAutoUpdate.AUTO_UPDATE_0.getLevel());
        boolean isBlankAutoUpdateToMe = StringUtils.isBlank(libBaseDo.getAutoUpdateToMe());

        // A true result makes the base doFilter remove this lib from its series' online list.
        return isAutoUpdateToMe || isBlankAutoUpdateToMe;
    }
}
