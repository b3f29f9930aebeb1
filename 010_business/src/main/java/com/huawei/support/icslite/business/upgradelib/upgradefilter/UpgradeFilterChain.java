package com.huawei.support.icslite.business.upgradelib.upgradefilter;

import com.huawei.support.icslite.business.upgradelib.entity.convertors.UpgradeCompareConverter;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.OnlineLibFilterChain;
import com.huawei.wsf.core.HWEncoder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 在线扫描的升级包的过滤链
 *
 */
public class UpgradeFilterChain extends OnlineLibFilterChain<UpgradeDocInfoDto> {
    /**
     *  文档拆解对比去重，剔除重复项
     */
    private static final Set<String> UNIQUE_ID_SET = new HashSet<>();

    /**
     * 初始化数据
     *
     * @param compareLibDto 传入Hdx 或者 Ics 转化的统一实体
     * @return 过滤链执行后的实体
     */
    @Override
    protected UpgradeDocInfoDto convertSourceDto(CompareLibDto compareLibDto) {
        return UpgradeCompareConverter.INSTANCE.compareLibDtoToUpgradeDto(compareLibDto);
    }

    /**
     * 过滤链结束后的数据为List类型的实体进行其他处理
     * @param compareLibDtoList 过滤链结束后的数据,compareLibDto List类型
     * @return 经过其他处理的 UpgradeDocInfoDto List实体
     */
    @Override
    protected List<UpgradeDocInfoDto> convertList(List<CompareLibDto> compareLibDtoList) {
        List<UpgradeDocInfoDto> upgradeDocInfoDtos =
                UpgradeCompareConverter.INSTANCE.convertUpgradeLibList(compareLibDtoList);
        for (UpgradeDocInfoDto libBaseDo : upgradeDocInfoDtos) {
            // The set is static, so an entry whose id was already seen, in this call or any
            // earlier one, is returned as-is without HTML encoding; no entry is removed from the
            // list.
            libBaseDo.setUniqueId();
            String uniqueId = libBaseDo.getUniqueId();
            if (UNIQUE_ID_SET.contains(uniqueId)) {
                continue;
            }
            // sp 需要encode
            libBaseDo.setLibName(HWEncoder.encodeForHTML(libBaseDo.getLibName()));
            libBaseDo.setSize(HWEncoder.encodeForHTML(libBaseDo.getSize()));
            // The id is recorded only after its entry is encoded, so each id is HTML-encoded at
            // most once across all calls.
            UNIQUE_ID_SET.add(uniqueId);
        }
        return upgradeDocInfoDtos;
    }
}
