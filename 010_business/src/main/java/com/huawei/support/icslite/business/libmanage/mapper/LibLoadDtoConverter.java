/*
 * Declares the conversion of a LibLoadDto into a LibManageProcessDto, with the implementation
 * obtained through Mappers.getMapper.
 */
package com.huawei.support.icslite.business.libmanage.mapper;

import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;
import com.huawei.support.icslite.business.libmanage.dto.LibLoadDto;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface LibLoadDtoConverter {
    LibLoadDtoConverter INSTANCE = Mappers.getMapper(LibLoadDtoConverter.class);

    LibManageProcessDto libLoadToLibManageDto(LibLoadDto libLoadDto);
}
