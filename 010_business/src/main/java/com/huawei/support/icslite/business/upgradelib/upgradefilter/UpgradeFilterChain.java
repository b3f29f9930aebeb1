package com.huawei.support.icslite.business.upgradelib.upgradefilter;

import com.huawei.support.icslite.business.upgradelib.entity.convertors.UpgradeCompareConverter;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;
import com.huawei.support.icslite.business.upgradelibcommon.libfilter.upgradefilter.OnlineLibFilterChain;
import com.huawei.wsf.core.HWEncoder;

import java.util.List;

/**
 * 在线扫描的升级包的过滤链
 *
 */
public class UpgradeFilterChain extends OnlineLibFilterChain<UpgradeDocInfoDto> {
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
            // The converter returns new objects, so every entry is HTML-encoded exactly once; no
            // entry is removed from the list.
            libBaseDo.setUniqueId();
            // sp 需要encode
            libBaseDo.setLibName(HWEncoder.encodeForHTML(libBaseDo.getLibName()));
            libBaseDo.setSize(HWEncoder.encodeForHTML(libBaseDo.getSize()));
        }
        return upgradeDocInfoDtos;
    }
}
