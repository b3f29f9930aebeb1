/*
 * Implements each DtoAssembler conversion by hand: the single-object methods copy fields one by
 * one, and the list methods call the single-object method for each element. As a result, the DTO
 * constants and the encoding hook apply to every list entry too.
 */
package com.huawei.support.icslite.business.offlinedownload.dto.assember;

import com.huawei.support.icslite.business.offlinedownload.dto.OfflineDownloadUrlDto;
import com.huawei.support.icslite.business.offlinedownload.dto.OnlineDownloadUrlDto;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成Do和Dto对象的转换实现类
 */
public class DtoAssemblerImpl implements DtoAssembler {
    @Override
    public OfflineDownloadUrlDto doToDto(OfflineDownloadUrlDo offlineDownLoadUrlDo) {
        // Null input gives null, not an empty object; the list methods below follow the same rule.
        if (offlineDownLoadUrlDo == null) {
            return null;
        }

        OfflineDownloadUrlDto offlineDownloadUrlDto = new OfflineDownloadUrlDto();

        offlineDownloadUrlDto.setTaskId(offlineDownLoadUrlDo.getTaskId());
        offlineDownloadUrlDto.setFileName(offlineDownLoadUrlDo.getFileName());
        offlineDownloadUrlDto.setDownloadUrl(offlineDownLoadUrlDo.getDownloadUrl());
        // These are fixed values from the interface mapping, not read from the record.
        offlineDownloadUrlDto.setDownloadType("4".intern());
        offlineDownloadUrlDto.setHasSelected(Boolean.TRUE);

        // This call must stay after the setters; encoding earlier would let the raw file name and
        // URL overwrite the encoded ones.
        doToDtoAfter(offlineDownloadUrlDto);

        return offlineDownloadUrlDto;
    }

    @Override
    public List<OfflineDownloadUrlDto> dosToDtos(List<OfflineDownloadUrlDo> offlineDownLoadUrlDos) {
        if (offlineDownLoadUrlDos == null) {
            return null;
        }

        // The list is sized to the input, and a null element maps to a null entry, so output
        // length and order match the input.
        List<OfflineDownloadUrlDto> list = new ArrayList<OfflineDownloadUrlDto>(offlineDownLoadUrlDos.size());
        for (OfflineDownloadUrlDo offlineDownloadUrlDo : offlineDownLoadUrlDos) {
            list.add(doToDto(offlineDownloadUrlDo));
        }

        return list;
    }

    @Override
    public OfflineDownloadUrlDo onlineDtoToDo(OnlineDownloadUrlDto onlineDownLoadUrlDto) {
        if (onlineDownLoadUrlDto == null) {
            return null;
        }

        OfflineDownloadUrlDo offlineDownloadUrlDo = new OfflineDownloadUrlDo();

        // Only the file name and URL are copied; taskId stays at the new object's default because
        // the interface ignores it.
        offlineDownloadUrlDo.setFileName(onlineDownLoadUrlDto.getFileName());
        offlineDownloadUrlDo.setDownloadUrl(onlineDownLoadUrlDto.getDownloadUrl());

        return offlineDownloadUrlDo;
    }

    @Override
    public List<OfflineDownloadUrlDo> onlineDtosToDos(List<OnlineDownloadUrlDto> onlineDownloadUrlDtos) {
        if (onlineDownloadUrlDtos == null) {
            return null;
        }

        List<OfflineDownloadUrlDo> list = new ArrayList<OfflineDownloadUrlDo>(onlineDownloadUrlDtos.size());
        for (OnlineDownloadUrlDto onlineDownloadUrlDto : onlineDownloadUrlDtos) {
            list.add(onlineDtoToDo(onlineDownloadUrlDto));
        }

        return list;
    }
}
