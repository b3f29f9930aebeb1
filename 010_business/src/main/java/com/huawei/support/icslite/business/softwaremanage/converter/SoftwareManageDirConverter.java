/*
 * Declares the two-way mapping between the directory entity SoftwareManageDirDo and
 * SoftwareManageDirDto, with same-named properties matched by MapStruct.
 */
package com.huawei.support.icslite.business.softwaremanage.converter;

import com.huawei.support.icslite.business.softwaremanage.dto.SoftwareManageDirDto;
import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface SoftwareManageDirConverter {
    /**
     * Mappers.getMapper loads the class named after this interface with an Impl suffix, so
     * SoftwareManageDirConverterImpl serves as INSTANCE.
     */
    SoftwareManageDirConverter INSTANCE = Mappers.getMapper(SoftwareManageDirConverter.class);

    /**
     * 转换方法
     *
     * @param softwareManageDirDo softwareManageDirDo
     * @return softwareManageDirDto softwareManageDirDto
     */
    SoftwareManageDirDto convertDoToDto(SoftwareManageDirDo softwareManageDirDo);

    /**
     * 转换方法
     *
     * @param softwareManageDirDto softwareManageDirDto
     * @return softwareManageDirDo softwareManageDirDo
     */
    SoftwareManageDirDo convertDtoToDo(SoftwareManageDirDto softwareManageDirDto);
}
