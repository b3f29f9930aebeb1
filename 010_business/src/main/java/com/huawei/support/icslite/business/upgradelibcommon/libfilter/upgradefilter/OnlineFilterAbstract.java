package com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 模版执行器
 */
public abstract class OnlineFilterAbstract implements OnlineFilter {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(OnlineFilterAbstract.class);

    private static final Pattern HDX_LIB_ID_PATTERN = Pattern.compile("HDXLIBID");

    @Override
    public abstract boolean canApply(CompareLibDto libBaseDo);

    @Override
    public void doFilter(Map<String, List<CompareLibDto>> localLibs, Map<String, List<CompareLibDto>> onlineLibs) {
        if (MapUtils.isEmpty(onlineLibs)) {
            CodeCCUtils.INSTANCE.warnLog(log, "OnlineLibs map is empty");
            return;
        }
        if (!canApply(localLibs.values().iterator().next().get(0))) {
            return;
        }
        // 按本地键名中的系列号取联机文档, 并剔除不可升级的文档
        Map<String, List<CompareLibDto>> tempOnlineLibs = new HashMap<>();
        for (Map.Entry<String, List<CompareLibDto>> localSeriesLibEntry : localLibs.entrySet()) {
            List<CompareLibDto> localSeriesLibs = localSeriesLibEntry.getValue();
            if (CollectionUtils.isEmpty(localSeriesLibs)) {
                continue;
            }
            String[] hdxSerialStrings = HDX_LIB_ID_PATTERN.split(localSeriesLibEntry.getKey());
            List<CompareLibDto> specialOnlineLibs = onlineLibs.get(hdxSerialStrings[0]);
            if (CollectionUtils.isEmpty(specialOnlineLibs)) {
                continue;
            }
            specialOnlineLibs.removeIf(this::canNotUpgradeLib);
            tempOnlineLibs.put(localSeriesLibEntry.getKey(), specialOnlineLibs);
        }
        onlineLibs.clear();
        onlineLibs.putAll(tempOnlineLibs);
    }

    /**
     * 是否不能升级
     *
     * @param libBaseDo 需要判断的联机lib
     * @return 是否不能升级
     */
    public abstract boolean canNotUpgradeLib(CompareLibDto libBaseDo);
}
