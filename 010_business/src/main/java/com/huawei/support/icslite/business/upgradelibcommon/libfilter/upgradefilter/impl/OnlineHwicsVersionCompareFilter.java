package com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.impl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.OnlineFilter;
import com.huawei.support.icslite.business.upgradelibcommon.rule.CompareLibFacade;
import com.huawei.support.icslite.business.upgradelibcommon.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Generated;

import org.apache.commons.collections4.MapUtils;

/**
 * HWICS版本比较过滤器（理论上联机、本地比较的文档键名一样(系列号 + 版本号)）
 */
public class OnlineHwicsVersionCompareFilter implements OnlineFilter {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(OnlineHwicsVersionCompareFilter.class);

    @Override
    public boolean canApply(CompareLibDto libBaseDo) {
        return "HWICS".equalsIgnoreCase(libBaseDo.getLibPlatFormType());
    }

    @Override
    public void doFilter(Map<String, List<CompareLibDto>> localLibs, Map<String, List<CompareLibDto>> onlineLibs) {
        if (!canApply(localLibs.values().iterator().next().get(0))) {
            return;
        }
        Map<String, List<CompareLibDto>> tempOnlineLibs = new HashMap<>();
        if (MapUtils.isEmpty(onlineLibs)) {
            CodeCCUtils.INSTANCE.errorLog(log, "onlineLibs map is empty");
            return;
        }
        localLibs.forEach((key, localHwicsLibList) -> localHwicsLibList.stream()
            .filter(localUpgradeDocInfoDto -> onlineLibs.containsKey(key))
            .forEach(localUpgradeDocInfoDto -> tempOnlineLibs.put(key,
                handlerList(localUpgradeDocInfoDto, onlineLibs.get(key)))));
        onlineLibs.clear();
        onlineLibs.putAll(tempOnlineLibs);
    }

    private List<CompareLibDto> handlerList(CompareLibDto localUpgradeDocInfoDto,
        List<CompareLibDto> upgradeDocInfoDtos) {
        List<CompareLibDto> maxCompareResult = new ArrayList<>();
        String localProductVersion = localUpgradeDocInfoDto.getProductVersion();
        // 版本格式判断
        if (VersionUtils.isVrcVersion(localProductVersion)) {
            maxCompareResult = upgradeDocInfoDtos.stream()
                .filter(upgradeDocInfoDto -> VersionUtils.isVrcVersion(upgradeDocInfoDto.getProductVersion()))
                .collect(Collectors.toList());
        }

        if (VersionUtils.isDotVersion(localProductVersion)) {
            maxCompareResult = upgradeDocInfoDtos.stream()
                .filter(upgradeDocInfoDto -> VersionUtils.isDotVersion(upgradeDocInfoDto.getProductVersion()))
                .collect(Collectors.toList());
        }

        if (VersionUtils.isOtherIcsVersion(localProductVersion)) {
            maxCompareResult = upgradeDocInfoDtos.stream()
                .filter(upgradeDocInfoDto -> VersionUtils.isOtherIcsVersion(upgradeDocInfoDto.getProductVersion()))
                .collect(Collectors.toList());
        }
        int index = handlerHigherVersionList(localUpgradeDocInfoDto, maxCompareResult);
        if (index == 0) {
            return Collections.emptyList();
        }
        return maxCompareResult.subList(0, index);
    }

    private int handlerHigherVersionList(CompareLibDto localUpgradeDocInfoDto, List<CompareLibDto> maxCompareResult) {
        maxCompareResult.add(localUpgradeDocInfoDto);
        // 排序
        if (VersionUtils.isOtherIcsVersion(localUpgradeDocInfoDto.getProductVersion())) {
            // 其中包含其他升级类型
            CompareLibFacade.getInstance().sortLibVersionAndDate(maxCompareResult);
        } else {
            CompareLibFacade.getInstance().sortVersionAndDate(maxCompareResult);
        }
        String maxVersionKey = getUpgradeKey(maxCompareResult.get(0));
        String localVersionKey = getUpgradeKey(localUpgradeDocInfoDto);
        if (localVersionKey.equals(maxVersionKey)) {
            // 或当前版本已经是备选的最新版本, 不需要升级
            return 0;
        }
        return maxCompareResult.indexOf(localUpgradeDocInfoDto);
    }

    private String getUpgradeKey(CompareLibDto upgradeDocInfoDto) {
        return upgradeDocInfoDto.getProductVersion() + upgradeDocInfoDto.getLibVersion()
            + upgradeDocInfoDto.getIssueDate();
    }
}
