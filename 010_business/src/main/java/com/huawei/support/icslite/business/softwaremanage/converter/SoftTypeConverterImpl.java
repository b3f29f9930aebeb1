/*
 * Copies the six soft type fields one to one between SoftTypeDo and SoftTypeDto in both
 * directions, returning null for a null input.
 */
package com.huawei.support.icslite.business.softwaremanage.converter;

import com.huawei.support.icslite.business.softwaremanage.dto.SoftTypeDto;
import com.huawei.support.icslite.download.dto.SoftTypeDo;

/**
 * 软件管理模块-SoftTypeConverterImpl
 *
 */
public class SoftTypeConverterImpl implements SoftTypeConverter {
    @Override
    public SoftTypeDto convertDoToDto(SoftTypeDo softTypeDo) {
        // Null in gives null out, so callers must check the result before using it.
        if ( softTypeDo == null ) {
            return null;
        }

        SoftTypeDto softTypeDto = new SoftTypeDto();

        // Values pass through unchanged with no defaulting, so a null taskId stays null.
        softTypeDto.setId( softTypeDo.getId() );
        softTypeDto.setTaskId( softTypeDo.getTaskId() );
        softTypeDto.setTypeKey( softTypeDo.getTypeKey() );
        softTypeDto.setTypeValue( softTypeDo.getTypeValue() );
        softTypeDto.setDirId( softTypeDo.getDirId() );
        softTypeDto.setFileId( softTypeDo.getFileId() );

        return softTypeDto;
    }

    @Override
    public SoftTypeDo convertDtoToDo(SoftTypeDto softTypeDto) {
        if ( softTypeDto == null ) {
            return null;
        }

        SoftTypeDo softTypeDo = new SoftTypeDo();

        // Mirrors convertDoToDto; a field added to both classes but not copied here is silently
        // dropped.
        softTypeDo.setId( softTypeDto.getId() );
        softTypeDo.setTaskId( softTypeDto.getTaskId() );
        softTypeDo.setTypeKey( softTypeDto.getTypeKey() );
        softTypeDo.setTypeValue( softTypeDto.getTypeValue() );
        softTypeDo.setDirId( softTypeDto.getDirId() );
        softTypeDo.setFileId( softTypeDto.getFileId() );

        return softTypeDo;
    }
}
