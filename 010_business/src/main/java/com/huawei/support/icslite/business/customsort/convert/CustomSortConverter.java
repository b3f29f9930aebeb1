/*
 * Declares MapStruct mappings that turn old database sort records, library records and virtual
 * folders into CustomSortDo tree nodes, and turn CustomSortDo nodes into CustomSortDto. Only
 * renamed fields are listed; the rest are matched by name. After a DTO is built, the default hook
 * fills its lib load type from the lib load process cache.
 */
package com.huawei.support.icslite.business.customsort.convert;

import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;
import com.huawei.support.icslite.business.customsort.dto.CustomSortDto;
import com.huawei.support.icslite.business.libloadprocess.dto.LibLoadProcessDto;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libloadprocess.utils.LibLoadProcessUtils;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.customsort.dto.CustomSortDo;
import com.huawei.support.icslite.customsort.dto.OldDbCustomSortDo;

import java.util.List;
import java.util.Optional;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface CustomSortConverter {

    /**
     * Mappers.getMapper loads the generated implementation, CustomSortConverterImpl, by naming
     * convention, and callers use this shared instance.
     */
    CustomSortConverter INSTANCE = Mappers.getMapper(CustomSortConverter.class);

    CustomSortDto domainDto(CustomSortDo customSortDo);

    List<CustomSortDto> domainCustomDos(List<CustomSortDo> customSortDoList);

    @Mappings({ @Mapping(target = "productV", source = "productVersion"),
        @Mapping(target = "libName", source = "resourceLibName"),
        @Mapping(target = "libV", source = "resourceLibVersion") })
    CustomSortDo domainOldDo(OldDbCustomSortDo oldDbCustomSortDO);

    List<CustomSortDo> domainOldCustomDos(List<OldDbCustomSortDo> oldDbCustomSortDoList);

    @Mappings({ @Mapping(target = "name", source = "libName")})
    CustomSortDo domainLibBaseDo(LibBaseDo libBaseDo);

    /**
     * A virtual folder has no separate name, so its path fills name, libName and path alike.
     */
    @Mappings({ @Mapping(target = "name", source = "path"),
        @Mapping(target = "libName", source = "path")})
    CustomSortDo domainVirFolderDo(VirtualFolderDto virtualFolderDto);

    /**
     * Sets the lib load type from the cached lib load process of the mapped path, if any.
     *
     * @param customSortDto mapped target
     */
    @AfterMapping
    default void doToDtoAfter(@MappingTarget CustomSortDto customSortDto) {
        // Passes the lib type, together with the cache entry for the DTO's path, to
        // LibLoadProcessUtils; when that yields nothing, libLoadType keeps whatever value the
        // mapping left.
        Optional<LibLoadProcessDto> libLoadProcessDto = LibLoadProcessUtils.getLibLoadProcessDto(
            customSortDto.getLibType(),
            LibLoadProcessServiceHandler.getInstance().getLibLoadProcessCache(customSortDto.getPath()));
        if (!libLoadProcessDto.isPresent()) {
            return;
        }
        customSortDto.setLibLoadType(libLoadProcessDto.get().getLibLoadType());
    }
}
