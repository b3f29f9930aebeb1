/*
 * Implements the directory mapping by copying id, name, times, path and createTime field by field
 * between SoftwareManageDirDo and SoftwareManageDirDto; both directions return null for a null
 * argument.
 */
package com.huawei.support.icslite.business.softwaremanage.converter;

import com.huawei.support.icslite.business.softwaremanage.dto.SoftwareManageDirDto;
import com.huawei.support.icslite.download.dto.SoftwareManageDirDo;

/**
 * 软件管理模块-SoftwareManageDirConverterImpl
 *
 */
public class SoftwareManageDirConverterImpl implements SoftwareManageDirConverter {
    @Override
    public SoftwareManageDirDto convertDoToDto(SoftwareManageDirDo softwareManageDirDo) {
        // Returning null instead of a blank DTO lets callers tell a missing record from one
        // holding default values such as id 0.
        if ( softwareManageDirDo == null ) {
            return null;
        }

        SoftwareManageDirDto softwareManageDirDto = new SoftwareManageDirDto();

        softwareManageDirDto.setId( softwareManageDirDo.getId() );
        softwareManageDirDto.setName( softwareManageDirDo.getName() );
        softwareManageDirDto.setTimes( softwareManageDirDo.getTimes() );
        softwareManageDirDto.setPath( softwareManageDirDo.getPath() );
        // createTime is passed through unchanged, with no formatting.
        softwareManageDirDto.setCreateTime( softwareManageDirDo.getCreateTime() );

        return softwareManageDirDto;
    }

    @Override
    public SoftwareManageDirDo convertDtoToDo(SoftwareManageDirDto softwareManageDirDto) {
        if ( softwareManageDirDto == null ) {
            return null;
        }

        SoftwareManageDirDo softwareManageDirDo = new SoftwareManageDirDo();

        // Same five fields as the opposite direction; the two methods must stay in step so a round
        // trip keeps all directory data.
        softwareManageDirDo.setId( softwareManageDirDto.getId() );
        softwareManageDirDo.setName( softwareManageDirDto.getName() );
        softwareManageDirDo.setTimes( softwareManageDirDto.getTimes() );
        softwareManageDirDo.setPath( softwareManageDirDto.getPath() );
        softwareManageDirDo.setCreateTime( softwareManageDirDto.getCreateTime() );

        return softwareManageDirDo;
    }
}
