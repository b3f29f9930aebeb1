/*
 * Starts a LibManageProcessDto from a LibLoadDto by copying the task id, create time, file name
 * and path.
 */
package com.huawei.support.icslite.business.libmanage.mapper;

import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;
import com.huawei.support.icslite.business.libmanage.dto.LibLoadDto;

public class LibLoadDtoConverterImpl implements LibLoadDtoConverter {

    @Override
    public LibManageProcessDto libLoadToLibManageDto(LibLoadDto libLoadDto) {
        // A null input gives null.
        if (libLoadDto == null) {
            return null;
        }

        LibManageProcessDto libManageProcessDto = new LibManageProcessDto();

        // Only these four properties are set. Every other property of the process DTO keeps the
        // value its constructor gives it.
        libManageProcessDto.setLibLoadTaskId(libLoadDto.getLibLoadTaskId());
        libManageProcessDto.setCreateTime(libLoadDto.getCreateTime());
        libManageProcessDto.setFileName(libLoadDto.getFileName());
        libManageProcessDto.setPath(libLoadDto.getPath());

        return libManageProcessDto;
    }
}
