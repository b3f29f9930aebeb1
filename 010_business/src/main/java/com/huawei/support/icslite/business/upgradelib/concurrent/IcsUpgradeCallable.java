/*
 * Upgrade task whose fetching, local-duplicate removal and filtering all come from
 * UpgradeThreadAbstract; this subclass only decides how the remaining online entries are grouped,
 * by using the ICS series helper.
 */
package com.huawei.support.icslite.business.upgradelib.concurrent;

import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeThreadParameterDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.util.SeriesLibUtils;

import java.util.List;
import java.util.Map;

/**
 * 升级线程
 *
 *
 */
public class IcsUpgradeCallable extends UpgradeThreadAbstract {

    public IcsUpgradeCallable(UpgradeThreadParameterDto upgradeThreadParameterDto, boolean isNeedUpgradePercent) {
        super(upgradeThreadParameterDto, isNeedUpgradePercent);
    }

    @Override
    public Map<String, List<CompareLibDto>> serialString(List<CompareLibDto> onlineLibs) {
        // The resulting map is what call() passes to UpgradeFilterChain, and Boolean.FALSE is
        // always passed as the helper's second argument.
        return SeriesLibUtils.serialIcsString(onlineLibs, Boolean.FALSE);
    }

}
