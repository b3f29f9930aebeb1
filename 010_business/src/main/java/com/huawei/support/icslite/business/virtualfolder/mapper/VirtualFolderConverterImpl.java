/*
 * Implements the converter by copying eight shared fields one by one: id, docId, path, type, index
 * directory, index status, index progress and creation time. Domain-to-DTO then calls the
 * after-mapping hook to set the file count. DTO-to-domain does not call it, so the count is not
 * carried back.
 */
package com.huawei.support.icslite.business.virtualfolder.mapper;

import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.virtualfolder.dto.VirtualFolderDo;

import java.util.ArrayList;
import java.util.List;

public class VirtualFolderConverterImpl implements VirtualFolderConverter {
    @Override
    public VirtualFolderDto domainToDto(VirtualFolderDo virtualFolderDo) {
        // A null source yields null and skips the file-count lookup.
        if (virtualFolderDo == null) {
            return null;
        }

        VirtualFolderDto virtualFolderDto = new VirtualFolderDto();
        virtualFolderDto.setId(virtualFolderDo.getId());
        virtualFolderDto.setDocId(virtualFolderDo.getDocId());
        virtualFolderDto.setPath(virtualFolderDo.getPath());
        virtualFolderDto.setType(virtualFolderDo.getType());
        virtualFolderDto.setIndexDir(virtualFolderDo.getIndexDir());
        virtualFolderDto.setIndexStatus(virtualFolderDo.getIndexStatus());
        virtualFolderDto.setIndexProcess(virtualFolderDo.getIndexProcess());
        virtualFolderDto.setCreateTime(virtualFolderDo.getCreateTime());
        // Must run after docId is copied, since the hook reads it to look up the count.
        vfDtoAfterMapping(virtualFolderDto);
        return virtualFolderDto;
    }

    @Override
    public List<VirtualFolderDto> domainToDtoList(List<VirtualFolderDo> virtualFolderDos) {
        if (virtualFolderDos == null) {
            return null;
        }

        // Presized to the input; a null element becomes a null entry, and each non-null element
        // triggers one file-count lookup.
        List<VirtualFolderDto> list = new ArrayList<VirtualFolderDto>(virtualFolderDos.size());
        for (VirtualFolderDo virtualFolderDo : virtualFolderDos) {
            list.add(domainToDto(virtualFolderDo));
        }

        return list;
    }

    @Override
    public VirtualFolderDo domainToDo(VirtualFolderDto virtualFolderDto) {
        // Null in, null out, as in the other direction.
        if (virtualFolderDto == null) {
            return null;
        }

        VirtualFolderDo virtualFolderDo = new VirtualFolderDo();
        virtualFolderDo.setId(virtualFolderDto.getId());
        virtualFolderDo.setDocId(virtualFolderDto.getDocId());
        virtualFolderDo.setPath(virtualFolderDto.getPath());
        virtualFolderDo.setType(virtualFolderDto.getType());
        virtualFolderDo.setIndexDir(virtualFolderDto.getIndexDir());
        virtualFolderDo.setIndexStatus(virtualFolderDto.getIndexStatus());
        virtualFolderDo.setIndexProcess(virtualFolderDto.getIndexProcess());
        virtualFolderDo.setCreateTime(virtualFolderDto.getCreateTime());
        return virtualFolderDo;
    }
}
