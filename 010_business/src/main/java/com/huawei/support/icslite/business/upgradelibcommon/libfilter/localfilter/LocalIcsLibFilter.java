package com.huawei.support.icslite.business.upgradelibcommon.libfilter.localfilter;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.constant.CommonCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.constant.IcsCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.rule.CompareLibFacade;
import com.huawei.support.icslite.business.upgradelibcommon.util.CommonLibUpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.util.SeriesLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;

public class LocalIcsLibFilter {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LocalIcsLibFilter.class);

    public Map<String, List<CompareLibDto>> filterLocalIcsLib(List<CompareLibDto> localIcsDos) {
        Map<String, List<CompareLibDto>> classifiedIcsLibMap = SeriesLibUtils.serialIcsString(localIcsDos, Boolean.TRUE);
        return this.filterLocalIcsLib(classifiedIcsLibMap);
    }

    /**
     * ICS升级规则筛选：取VRC,DOT,OTHER各自最高版本的文件
     *
     * @param classifiedIcsLibMap 根据系列号分类后的map
     * @return 符合规则筛选后的本地ics文件列表
     */
    public Map<String, List<CompareLibDto>> filterLocalIcsLib(Map<String, List<CompareLibDto>> classifiedIcsLibMap) {
        final Map<String, List<CompareLibDto>> result = new HashMap<>();
        for (Map.Entry<String, List<CompareLibDto>> icsCompareEntry : classifiedIcsLibMap.entrySet()) {
            final String key = icsCompareEntry.getKey();
            final Optional<CompareLibDto> maxVrcVersionOpt = this.getMaxVersionByType(key,
                    CommonCompareConstants.VRC_VERSION, icsCompareEntry.getValue());
            final Optional<CompareLibDto> maxDotVersionOpt = this.getMaxVersionByType(key,
                    CommonCompareConstants.DOT_VERSION, icsCompareEntry.getValue());
            final Optional<CompareLibDto> maxOtherVersionOpt = this.getMaxOtherVersion(key, icsCompareEntry.getValue());
            final List<CompareLibDto> maxVersionList = new ArrayList<>();
            this.addVersionList(maxVrcVersionOpt.orElse(null), maxVersionList);
            this.addVersionList(maxDotVersionOpt.orElse(null), maxVersionList);
            this.addVersionList(maxOtherVersionOpt.orElse(null), maxVersionList);
            if (CollectionUtils.isEmpty(maxVersionList)) {
                CodeCCUtils.INSTANCE.infoLog(log, "{0} key ics lib get maxVersions is empty", key);
                continue;
            }
            result.put(key, maxVersionList);
        }
        return result;
    }

    private void addVersionList(CompareLibDto maxVersionDto, List<CompareLibDto> maxVersionList) {
        if (Objects.isNull(maxVersionDto)) {
            return;
        }
        // 升级类型为"2"的不加入
        if (!StringUtils.equals(maxVersionDto.getUpgradeType(), IcsCompareConstants.UPGRADE_TYPE_FINAL)) {
            maxVersionList.add(maxVersionDto);
        }
    }

    /**
     * ICS文档文件选择：按系列号分组后，每组按版本和日期排序
     *
     * @param localIcsDos 本地ics lib集合
     * @return 按系列号分组后的ics文件列表
     */
    public Map<String, List<CompareLibDto>> filterLocalIcsDocList(List<CompareLibDto> localIcsDos) {
        Map<String, List<CompareLibDto>> classifiedIcsContentDo = SeriesLibUtils.serialIcsString(localIcsDos, Boolean.TRUE);
        classifiedIcsContentDo.forEach((key, value) -> CompareLibFacade.getInstance().sortVersionAndDate(value));
        return classifiedIcsContentDo;
    }

    public Optional<CompareLibDto> getMaxVersionByType(String seriesName, String type, List<CompareLibDto> upgradeDocInfoDtos) {
        final Optional<List<CompareLibDto>> compareLibDtosOpt = CommonLibUpgradeUtils.getVersionListByType(type, seriesName, upgradeDocInfoDtos);
        if (!compareLibDtosOpt.isPresent()) {
            return Optional.empty();
        }
        final List<CompareLibDto> compareLibDtoList = compareLibDtosOpt.get();
        CompareLibFacade.getInstance().sortVersionAndDate(compareLibDtoList);
        return Optional.ofNullable(compareLibDtoList.get(0));
    }

    public Optional<CompareLibDto> getMaxOtherVersion(String seriesName, List<CompareLibDto> upgradeDocInfoDtos) {
        final Optional<List<CompareLibDto>> compareLibDtosOpt = CommonLibUpgradeUtils.getVersionListByType(
                CommonCompareConstants.ICS_OTHER_VERSION, seriesName, upgradeDocInfoDtos);
        if (!compareLibDtosOpt.isPresent()) {
            return Optional.empty();
        }
        final List<CompareLibDto> compareLibDtoList = compareLibDtosOpt.get();
        CompareLibFacade.getInstance().sortLibVersionAndDate(compareLibDtoList);
        return Optional.ofNullable(compareLibDtoList.get(0));
    }

}
