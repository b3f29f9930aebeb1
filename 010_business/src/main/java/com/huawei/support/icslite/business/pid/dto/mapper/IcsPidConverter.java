/*
 * MapStruct contract for PID objects: IcsPidDo to IcsPidDto, and old-database OldDbIcsPidDo
 * records to IcsPidDo, one at a time or as a list. The four renamed fields, such as productVersion
 * to productV, are declared on domainOldDo.
 */
package com.huawei.support.icslite.business.pid.dto.mapper;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.OldDbIcsPidDo;
import com.huawei.support.icslite.business.pid.dto.IcsPidDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface IcsPidConverter {

    /**
     * Mappers.getMapper finds the implementation by the name IcsPidConverterImpl in this package,
     * so that class must keep that name.
     */
    IcsPidConverter INSTANCE = Mappers.getMapper(IcsPidConverter.class);

    /**
     * 将IcsPidDo对象转换成IcsPidDto
     * @param icsPidDo icsPidDo对象
     * @return icsPidDto对象
     */
    IcsPidDto domainDto(IcsPidDo icsPidDo);

    /**
     * 将OldDbIcsPidDo对象转换成IcsPidDo
     * @param oldDbIcsPidDo oldDbIcsPidDo对象
     * @return IcsPidDo对象
     */
    @Mappings({@Mapping(target = "productV", source = "productVersion"), @Mapping(target = "libName", source = "resourceLibName"), @Mapping(target = "lang", source = "language"), @Mapping(target = "libV", source = "resourceLibVersion")})
    IcsPidDo domainOldDo(OldDbIcsPidDo oldDbIcsPidDo);

    /**
     * 将oldDbIcsPidDos集合转换成icsPidDos集合
     * @param oldDbIcsPidDos oldDbIcsPidDo对象集合
     * @return icsPidDo对象集合
     */
     List<IcsPidDo> domainOldPidDos(List<OldDbIcsPidDo> oldDbIcsPidDos);

}
