/*
 * MapStruct mapper whose generated implementation, obtained through INSTANCE, builds an
 * UpgradeDocInfoDto from an HDX content record, an ICS content record or an online LibInfoDto.
 * Properties not listed are mapped by matching name, while listed ones are renamed, ignored, fixed
 * by an expression or defaulted. After each mapping, the shared @AfterMapping hook fills in a
 * blank upgrade type, so all three sources leave with a non-blank upgradeType.
 */
package com.huawei.support.icslite.business.upgradelib.entity.convertors;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.onlinelib.dto.LibInfoDto;
import com.huawei.support.icslite.business.upgradelib.entity.dto.UpgradeDocInfoDto;
import com.huawei.support.icslite.business.upgradelibcommon.constant.IcsCompareConstants;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * 转换
 *
 *
 */
@Mapper
public interface UpgradeDocInfoConverter {
    /**
     * 转换实现类
     */
    UpgradeDocInfoConverter INSTANCE = Mappers.getMapper(UpgradeDocInfoConverter.class);

    /**
     * 转换
     * @param hdxContentDo hdxContentDo
     * @return UpgradeDocInfoDto
     */
    @Mappings ({
        // Renames the abbreviated version fields and takes hdxLibType from libType, sets
        // libPlatFormType to its fixed platform string and marks existence TRUE. Download, path,
        // size, uniqueId and upgradeType are left unset, so upgradeType always comes from the
        // after-mapping hook.
        @Mapping(source = "productV", target = "productVersion"),
        @Mapping(source = "libV", target = "libVersion"),
        @Mapping(source = "libType", target = "hdxLibType"),
        @Mapping(target = "libPlatFormType", expression = "java( \"HDX\".intern())"),
        @Mapping(target = "existence", expression = "java( java.lang.Boolean.TRUE )"),
        @Mapping(target = "fileInZipPath", ignore = true),
        @Mapping(target = "size", ignore = true),
        @Mapping(target = "selected", ignore = true),
        @Mapping(target = "downloadUrl", ignore = true),
        @Mapping(target = "browseUrl", ignore = true),
        @Mapping(target = "localVersion", ignore = true),
        @Mapping(target = "onlineVersion", ignore = true),
        @Mapping(target = "uniqueId", ignore = true),
        @Mapping(target = "upgradeType", ignore = true),
        @Mapping(target = "networkInfoList", ignore = true),
        @Mapping(target = "projectId", ignore = true),
    })
    UpgradeDocInfoDto hdxContentDoToUpgradeDocInfoDto(HdxContentDo hdxContentDo);

    /**
     * 转换
     * @param icsContentDo icsContentDo
     * @return UpgradeDocInfoDto
     */
    @Mappings ({
        // For ICS records, projectId comes from the lowercase projectid property, and the HDX-only
        // fields (hdxLibType, customerName and the auto-update flags) are ignored. libPlatFormType
        // is fixed to its own platform string and existence is marked TRUE.
        @Mapping(target = "productVersion", source = "productV"),
        @Mapping(target = "libVersion", source = "libV"),
        @Mapping(target = "fileInZipPath", ignore = true),
        @Mapping(target = "size", ignore = true),
        @Mapping(target = "hdxLibType", ignore = true),
        @Mapping(target = "customerName", ignore = true),
        @Mapping(target = "autoUpdateFromMe", ignore = true),
        @Mapping(target = "autoUpdateToMe", ignore = true),
        @Mapping(target = "downloadUrl", ignore = true),
        @Mapping(target = "browseUrl", ignore = true),
        @Mapping(target = "libPlatFormType", expression = "java( \"HWICS\".intern())"),
        @Mapping(target = "existence", expression = "java( java.lang.Boolean.TRUE )"),
        @Mapping(target = "selected", ignore = true),
        @Mapping(target = "localVersion", ignore = true),
        @Mapping(target = "onlineVersion", ignore = true),
        @Mapping(target = "uniqueId", ignore = true),
        @Mapping(target = "networkInfoList", ignore = true),
        @Mapping(target = "projectId", source = "projectid"),
    })
    UpgradeDocInfoDto icsContentDoToUpgradeDocInfoDto(IcsContentDo icsContentDo);

    /**
     * 转换
     * @param libInfoDto libInfoDto
     * @return UpgradeDocInfoDto
     */
    @Mappings ({
        // For online entries, libPlatFormType comes from type, hdxLibType from libType and
        // fileInZipPath from filePath. A null size becomes "0MB", and docId, existence and
        // selected are left unset.
        @Mapping(target = "libPlatFormType", source = "type"),
        @Mapping(target = "size", source = "size", defaultValue = "0MB"),
        @Mapping(target = "existence", ignore = true),
        @Mapping(target = "selected", ignore = true),
        @Mapping(target = "docId", ignore = true),
        @Mapping(target = "hdxLibType", source = "libType"),
        @Mapping(target = "fileInZipPath", source = "filePath"),
    })
    UpgradeDocInfoDto onlineLibInfoToUpgradeDocInfoDto(LibInfoDto libInfoDto);

    /**
     * 后处理
     *
     * @param upgradeDocInfoDto 需后处理的信息
     */
    @AfterMapping
    default void doToDtoAfter(@MappingTarget UpgradeDocInfoDto upgradeDocInfoDto) {
        // Runs after each of the three mapping methods. A null or blank upgradeType becomes
        // UPGRADE_TYPE_COMMON, while a non-blank value from the source is kept.
        upgradeDocInfoDto.setUpgradeType(StringUtils.defaultIfBlank(upgradeDocInfoDto.getUpgradeType(),
            IcsCompareConstants.UPGRADE_TYPE_COMMON));
    }
}
