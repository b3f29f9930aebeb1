package com.huawei.support.icslite.business.softwaremanage.converter;

import com.huawei.support.icslite.business.softwaremanage.dto.SoftTypeDto;
import com.huawei.support.icslite.download.dto.SoftTypeDo;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface SoftTypeConverter {
    /**
     * Mappers.getMapper loads SoftTypeConverterImpl by name, so that class must keep this
     * interface's name plus "Impl".
     */
    SoftTypeConverter INSTANCE = Mappers.getMapper(SoftTypeConverter.class);

    /**
     * 转换方法
     *
     * @param softTypeDo 软件类型实体类
     * @return softTypeDto 软件类型DTO
     */
    SoftTypeDto convertDoToDto(SoftTypeDo softTypeDo);

    /**
     * 转换方法
     *
     * @param softTypeDto 软件类型DTO
     * @return softTypeDo 软件类型实体类
     */
    SoftTypeDo convertDtoToDo(SoftTypeDto softTypeDto);
}
