/*
 * Declares the MapStruct conversion from old-database PID records to IcsPidDo, for one record and
 * for a list. INSTANCE is obtained through Mappers.getMapper.
 */
package com.huawei.support.icslite.business.libmanage.mapper;

import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.dto.OldDbIcsPidDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface IcsPidConverter {
    IcsPidConverter INSTANCE = Mappers.getMapper(IcsPidConverter.class);


    @Mappings({
            // Only these four properties have different names on each side. All other properties
            // map by matching names.
            @Mapping(target = "productV", source = "productVersion"),
            @Mapping(target = "libName", source = "resourceLibName"),
            @Mapping(target = "lang", source = "language"),
            @Mapping(target = "libV", source = "resourceLibVersion")
    })
    IcsPidDo domainOldDo(OldDbIcsPidDo pidDo);

    List<IcsPidDo> domainOldPidDos(List<OldDbIcsPidDo> oldPidDos);
}
