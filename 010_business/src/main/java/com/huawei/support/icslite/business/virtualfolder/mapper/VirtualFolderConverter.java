/*
 * Maps virtual-folder records between the domain object and the DTO in both directions, plus a
 * list form, through the shared INSTANCE. After each domain-to-DTO mapping, the hook below fills
 * the DTO's file count from the navigation handler.
 */
package com.huawei.support.icslite.business.virtualfolder.mapper;

import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderNaviBusinessHandler;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;

import java.util.List;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

@Mapper
public interface VirtualFolderConverter {
    VirtualFolderConverter INSTANCE = Mappers.getMapper(VirtualFolderConverter.class);

    VirtualFolderDto domainToDto(VirtualFolderDo virtualFolderDo);

    List<VirtualFolderDto> domainToDtoList(List<VirtualFolderDo> virtualFolderDos);

    VirtualFolderDo domainToDo(VirtualFolderDto virtualFolderDto);

    /**
     * Runs after every domain-to-DTO mapping, costing one file-count lookup per DTO keyed by its
     * docId; the DTO-to-domain mapping does not invoke it.
     */
    @AfterMapping
    default void vfDtoAfterMapping(@MappingTarget VirtualFolderDto virtualFolderDto) {
        virtualFolderDto.setFileNums(VirtualFolderNaviBusinessHandler.getInstance()
                .getFilesSumNum(virtualFolderDto.getDocId()));
    }
}
