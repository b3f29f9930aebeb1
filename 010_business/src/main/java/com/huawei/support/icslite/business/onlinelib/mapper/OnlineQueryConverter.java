/*
 * Declares the MapStruct mapping from online library DTOs to comparison library DTOs, for one
 * object and for a list. A hook runs after mapping and fills in a default upgrade type.
 */
package com.huawei.support.icslite.business.onlinelib.mapper;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.constant.IcsCompareConstants;
import com.huawei.support.icslite.business.upgradelibcommon.dto.CompareLibDto;

import java.util.List;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * FileName: OnlineQueryConverter
 * Description: 转换类
 *
 */
@Mapper
public interface OnlineQueryConverter {
    /**
     * DTO,VO,DO转化接口
     */
    OnlineQueryConverter INSTANCE = Mappers.getMapper(OnlineQueryConverter.class);

    /**
     * type becomes libPlatFormType, libType becomes hdxLibType and filePath becomes fileInZipPath;
     * a missing size is replaced with 0MB, and all other fields map by the same name.
     */
    @Mappings(value = {@Mapping(target = "libPlatFormType", source = "type"),
            @Mapping(target = "size", source = "size", defaultValue = "0MB"),
            @Mapping(target = "hdxLibType", source = "libType"),
            @Mapping(target = "fileInZipPath", source = "filePath")})
    CompareLibDto onlineLibInfoToCompareLibDto(LibInfoDto libInfoDto);

    /**
     * 在线数据库库dto转化为版本对比dto
     *
     * @param libInfoDtos 在线库对象列表
     * @return 产品在线库对象列表
     */
    List<CompareLibDto> convertCompareLibDtos(List<LibInfoDto> libInfoDtos);

    /**
     * 在线库dto转化为公共库dto后处理
     *
     * @param compareLibDto 版本对比dto
     */
    @AfterMapping
    default void libDtoToCompareAfter(@MappingTarget CompareLibDto compareLibDto) {
        // Runs after the fields are copied, so a blank upgradeType from the source becomes
        // UPGRADE_TYPE_COMMON and a non-blank one is kept.
        compareLibDto.setUpgradeType(
                StringUtils.defaultIfBlank(compareLibDto.getUpgradeType(), IcsCompareConstants.UPGRADE_TYPE_COMMON));
    }
}
