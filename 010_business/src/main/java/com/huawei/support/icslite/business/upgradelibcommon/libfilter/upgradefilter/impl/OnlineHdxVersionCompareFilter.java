package com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.enums.HdxAutoUpdate;
import com.huawei.support.icslite.business.upgradelibcommon.exception.VersionCompareException;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.OnlineFilter;
import com.huawei.support.icslite.business.upgradelibcommon.util.CommonLibUpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.util.HdxLibUpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.util.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * HDX版本比较过滤器（理论上联机、本地比较的文档键名一样(系列号 + 版本号)）
 */
public class OnlineHdxVersionCompareFilter implements OnlineFilter {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(OnlineHdxVersionCompareFilter.class);

    @Override
    public boolean canApply(CompareLibDto libBaseDo) {
        return "HDX".equalsIgnoreCase(libBaseDo.getLibPlatFormType());
    }

    @Override
    public void doFilter(Map<String, List<CompareLibDto>> localLibs, Map<String, List<CompareLibDto>> onlineLibs) {
        if (MapUtils.isEmpty(onlineLibs)) {
            CodeCCUtils.INSTANCE.warnLog(log, "OnlineLibs map is empty");
            return;
        }
        if (!canApply(localLibs.values().iterator().next().get(0))) {
            return;
        }
        // 存在多个本地key对应于一个联机key (系列号 -> 解析后的键名)
        Map<String, List<CompareLibDto>> tempOnlineLibs = new HashMap<>();
        Map<String, List<CompareLibDto>> tempLocalLibs = new HashMap<>();
        for (Map.Entry<String, List<CompareLibDto>> localListEntry : localLibs.entrySet()) {
            // 每个key对应一个联机版本
            List<CompareLibDto> localHdxLibList = localListEntry.getValue();
            for (CompareLibDto upgradeDocInfoDto : localHdxLibList) {
                String key = localListEntry.getKey() + upgradeDocInfoDto.getProductVersion();
                List<CompareLibDto> upgradeDocInfoDtos = new ArrayList<>();
                upgradeDocInfoDtos.add(upgradeDocInfoDto);
                tempLocalLibs.put(key, upgradeDocInfoDtos);
                List<CompareLibDto> maxCompareResult =
                    getMaxCompareResult(upgradeDocInfoDto, onlineLibs.get(localListEntry.getKey()));
                if (CollectionUtils.isEmpty(maxCompareResult)) {
                    continue;
                }
                tempOnlineLibs.put(key, maxCompareResult);
            }
        }
        localLibs.clear();
        localLibs.putAll(tempLocalLibs);
        onlineLibs.clear();
        onlineLibs.putAll(tempOnlineLibs);
    }

    private List<CompareLibDto> getMaxCompareResult(CompareLibDto localHdxDo, List<CompareLibDto> onlineLibs,
        boolean isVrc) {
        List<CompareLibDto> result = new ArrayList<>();
        for (CompareLibDto onlineLibBaseDo : onlineLibs) {
            if (equalsAutoAndCheckVersion(onlineLibBaseDo.getAutoUpdateToMe(),
                onlineLibBaseDo.getProductVersion(), isVrc)) {
                getMaxCompareResult(localHdxDo, onlineLibBaseDo, result);
            }
        }
        return result;
    }

    private boolean equalsAutoAndCheckVersion(String autoUpdateToMe, String productVersion, boolean isVrcVersion) {
        if (StringUtils.equalsIgnoreCase(autoUpdateToMe, HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel())) {
            return true;
        }
        return isVrcVersion ? VersionUtils.isVrcVersion(productVersion) : VersionUtils.isRclVersion(productVersion);
    }

    private List<CompareLibDto> getMaxAllCompareResult(CompareLibDto localHdxDo, List<CompareLibDto> onlineLibs) {
        List<CompareLibDto> result = new ArrayList<>();
        for (CompareLibDto onlineLibBaseDo : onlineLibs) {
            getMaxCompareResult(localHdxDo, onlineLibBaseDo, result);
        }
        return result;
    }

    private List<CompareLibDto> getMaxCompareResult(CompareLibDto localHdxDo, List<CompareLibDto> onlineLibs) {
        if (CollectionUtils.isEmpty(onlineLibs)) {
            return new ArrayList<>();
        }
        List<CompareLibDto> resultTemp;
        // 本地和联机版号 V: VRC版本
        if (VersionUtils.isVrcVersion(localHdxDo.getProductVersion())) {
            // V: VRC版本 R-C: R-C版本
            resultTemp = getMaxCompareResult(localHdxDo, onlineLibs, true);
        } else if (VersionUtils.isRclVersion(localHdxDo.getProductVersion())) {
            resultTemp = getMaxCompareResult(localHdxDo, onlineLibs, false);
        } else {
            resultTemp = getMaxAllCompareResult(localHdxDo, onlineLibs);
        }
        return resultTemp;
    }

    private void getMaxCompareResult(CompareLibDto localHdxDo, CompareLibDto onlineLib, List<CompareLibDto> result) {
        try {
            int prodVersionCompareResult = HdxLibUpgradeUtils.compareProdVersionWithAutoUpgrade(localHdxDo, onlineLib);
            // 本地产品版本低于联机产品版本
            if (prodVersionCompareResult < 0) {
                result.add(onlineLib);
                return;
            }
            // 本地和联机产品版本相等
            if (prodVersionCompareResult == 0 && StringUtils.equals(localHdxDo.getLibId(), onlineLib.getLibId())) {
                // 比较文档版本(文档编号 + 文档版本)
                int libVersionCompareResult =
                    CommonLibUpgradeUtils.compareLibVersion(localHdxDo.getLibVersion(), onlineLib.getLibVersion());
                // 本地文档版本低于联机文档版本
                if (libVersionCompareResult < 0) {
                    result.add(onlineLib);
                }
            }
        } catch (VersionCompareException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "GetMaxCompareResult versionCompareException msg is {0}",
                new Object[]{e.getMessage()});
        }
    }
}
