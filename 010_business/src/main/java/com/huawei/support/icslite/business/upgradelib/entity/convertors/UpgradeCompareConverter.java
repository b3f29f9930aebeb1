package com.huawei.support.icslite.business.upgradelib.entity.convertors;

import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * 转换
 *
 *
 */
@Mapper
public interface UpgradeCompareConverter {

    /**
     * INSTANCE
     */
    UpgradeCompareConverter INSTANCE = Mappers.getMapper(UpgradeCompareConverter.class);

    /**
     * upgradeDocInfoDto to compareLibDto
     * @param upgradeDocInfoDto upgradeDocInfoDto
     * @return CompareLibDto
     */
    CompareLibDto upgradeDtoToCompareLibDto(UpgradeDocInfoDto upgradeDocInfoDto);

    /**
     * upgradeDocInfoDto to compareLibDto
     * @param upgradeDocInfoDto upgradeDocInfoDto
     * @return List<CompareLibDto>
     */
    List<CompareLibDto> convertCompareLibList(List<UpgradeDocInfoDto> upgradeDocInfoDto);


    /**
     * compareLibDto to upgradeDocInfoDto
     * @param compareLibDto compareLibDto
     * @return upgradeDocInfoDto
     */
    UpgradeDocInfoDto compareLibDtoToUpgradeDto(CompareLibDto compareLibDto);

    /**
     * compareLibDto to upgradeDocInfoDto
     * @param compareLibDto compareLibDto
     * @return List<upgradeDocInfoDto>
     */
    List<UpgradeDocInfoDto> convertUpgradeLibList(List<CompareLibDto> compareLibDto);
}
