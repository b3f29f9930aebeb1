package com.huawei.support.icslite.business.upgradelibcommon.libfilter.localfilter;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.upgradelibcommon.constant.CommonCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.enums.HdxAutoUpdate;
import com.huawei.support.icslite.business.upgradelibcommon.rule.CompareLibFacade;
import com.huawei.support.icslite.business.upgradelibcommon.util.CommonLibUpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.util.HdxLibUpgradeUtils;
import com.huawei.support.icslite.business.upgradelibcommon.util.SeriesLibUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Generated;

import org.apache.commons.collections4.CollectionUtils;

public class LocalHdxLibFilter {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(LocalHdxLibFilter.class);

    public Map<String, List<CompareLibDto>> filterLocalHdxLib(List<CompareLibDto> localHdxDos) {
        Map<String, List<CompareLibDto>> classifiedHdxContentDo = SeriesLibUtils.serialHdxString(localHdxDos, Boolean.TRUE);
        return this.filterLocalHdxLib(classifiedHdxContentDo);
    }

    /**
     * HDX升级规则筛选：按VRC、RCL纯版本号分组，每组取排序后的第一个；两者都为空时取所有产品版本的包
     *
     * @param classifiedHdxLibMap 根据系列号分类后的map
     * @return 符合规则筛选后的本地hdx文件列表
     */
    public Map<String, List<CompareLibDto>> filterLocalHdxLib(Map<String, List<CompareLibDto>> classifiedHdxLibMap) {
        final Map<String, List<CompareLibDto>> result = new HashMap<>();
        for (Map.Entry<String, List<CompareLibDto>> seriesSetEntry : classifiedHdxLibMap.entrySet()) {
            final String key = seriesSetEntry.getKey();
            final List<CompareLibDto> differentVrcMaxVersions = this.getDifferentVersionsByType(key,
                    CommonCompareConstants.VRC_VERSION, seriesSetEntry.getValue());
            final List<CompareLibDto> differentRclVersions = this.getDifferentVersionsByType(key,
                    CommonCompareConstants.RCL_VERSION, seriesSetEntry.getValue());
            differentVrcMaxVersions.addAll(differentRclVersions);
            if (CollectionUtils.isNotEmpty(differentVrcMaxVersions)) {
                result.put(key, differentVrcMaxVersions);
                continue;
            }
            // 将所有产品版本的包都筛选出来
            final List<CompareLibDto> differentAutoAllVersions = HdxLibUpgradeUtils.differentAllVersions(key, seriesSetEntry.getValue());
            differentVrcMaxVersions.addAll(differentAutoAllVersions);
            if (CollectionUtils.isNotEmpty(differentVrcMaxVersions)) {
                result.put(key, differentVrcMaxVersions);
                continue;
            }
            CodeCCUtils.INSTANCE.infoLog(log, "{0} key get differentMaxVersions is empty", key);
        }
        return result;
    }

    /**
     * HDX文档筛选：按系列号分组后，每组按版本排序
     *
     * @param localHdxDos 本地hdx lib集合
     * @return 按系列号分组后的hdx文件列表
     */
    public Map<String, List<CompareLibDto>> filterLocalHdxDocList(List<CompareLibDto> localHdxDos) {
        Map<String, List<CompareLibDto>> classifiedHdxContentDo = SeriesLibUtils.serialHdxString(localHdxDos, Boolean.TRUE);
        classifiedHdxContentDo.forEach((key, value) -> {
            // 自动升级级别为ALL时对整个LIB做版本比较，否则只比较升级包版本号
            if (isAutoAllVersion(value)) {
                CompareLibFacade.getInstance().sortLibVersion(value);
            } else {
                CompareLibFacade.getInstance().sortVersion(value);
            }
        });
        return classifiedHdxContentDo;
    }

    private boolean isAutoAllVersion(List<CompareLibDto> upgradeDocInfoDtos) {
        return Optional.of(upgradeDocInfoDtos)
            .map(list -> {
                if (list.isEmpty()) {
                    return null;
                }
                return list.get(0);
            })
            .map(upgradeDocInfoDto -> upgradeDocInfoDto.getAutoUpdateFromMe().equals(HdxAutoUpdate.AUTO_UPDATE_ALL.getLevel()))
            .orElse(false);
    }

    public List<CompareLibDto> getDifferentVersionsByType(String seriesName, String type, List<CompareLibDto> seriesList) {
        final Optional<List<CompareLibDto>> compareLibDtosOpt = CommonLibUpgradeUtils.getVersionListByType(type, seriesName, seriesList);
        return compareLibDtosOpt.map(compareLibDtoList -> {
            final Map<String, List<CompareLibDto>> differentVersionMap = this.getDifferentVersionMap(compareLibDtoList, type);
            return this.filterLibVersionList(differentVersionMap);
        }).orElseGet(ArrayList::new);
    }

    public List<CompareLibDto> filterLibVersionList(Map<String, List<CompareLibDto>> differentVersionMap) {
        List<CompareLibDto> upgradeDocInfoDtos = new ArrayList<>();
        for (Map.Entry<String, List<CompareLibDto>> differentVersionsEntry : differentVersionMap.entrySet()) {
            List<CompareLibDto> versionList = differentVersionsEntry.getValue();
            if (versionList.size() >= 2) {
                CompareLibFacade.getInstance().sortLibVersion(versionList);
            }
            upgradeDocInfoDtos.add(versionList.get(0));
        }
        return upgradeDocInfoDtos;
    }

    /**
     * 按指定类型的纯版本号将产品实体类分组
     *
     * @param seriesListFilter 筛选后的产品实体类
     * @param type 版本类型
     * @return 纯版本号到产品实体类列表的map
     */
    private Map<String, List<CompareLibDto>> getDifferentVersionMap(List<CompareLibDto> seriesListFilter, String type) {
        Map<String, List<CompareLibDto>> differentVersionMap = new LinkedHashMap<>();
        for (CompareLibDto upgradeDocInfoDto : seriesListFilter) {
            String pureVersion = this.getPureVersionByType(upgradeDocInfoDto.getProductVersion(), type);
            if (StringUtils.isBlank(pureVersion)) {
                continue;
            }
            differentVersionMap.computeIfAbsent(pureVersion, k -> new ArrayList<>()).add(upgradeDocInfoDto);
        }
        return differentVersionMap;
    }

    private String getPureVersionByType(String productVersion, String type) {
        String pureVersion = "";
        if (StringUtils.equals(type, CommonCompareConstants.VRC_VERSION)) {
            pureVersion = CommonLibUpgradeUtils.getPureVrcVersion(productVersion);
        }
        if (StringUtils.equals(type, CommonCompareConstants.RCL_VERSION)) {
            pureVersion = HdxLibUpgradeUtils.getPureRclVersion(productVersion);
        }
        return pureVersion;
    }

}
