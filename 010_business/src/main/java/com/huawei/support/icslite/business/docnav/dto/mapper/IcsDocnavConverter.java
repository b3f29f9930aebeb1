/*
 * Declares MapStruct mappings from domain navigation records to business DTOs and from
 * old-database records to domain records, with INSTANCE holding the implementation MapStruct
 * supplies. Each list method applies the matching single-record mapping to every element.
 */
package com.huawei.support.icslite.business.docnav.dto.mapper;

import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.dto.OldDbIcsDocnavDo;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface IcsDocnavConverter {
    IcsDocnavConverter INSTANCE = Mappers.getMapper(IcsDocnavConverter.class);

    /**
     * No single-record method is declared for this pair, so the element mapping is supplied in the
     * implementation.
     */
    List<IcsDocnavDto> domainDtos(List<IcsDocnavDo> icsDocnavDos);


    /**
     * Only these four fields have different names on each side; other properties match by name.
     */
    @Mappings({
            @Mapping(target = "productV",source = "productVersion"),
            @Mapping(target = "libName", source = "resourceLibName"),
            @Mapping(target = "lang", source = "language"),
            @Mapping(target = "libV", source = "resourceLibVersion")
    })
    IcsDocnavDo domainOldDo(OldDbIcsDocnavDo oldDbIcsDocnavDos);

    List<IcsDocnavDo> domainOldDocnavDos(List<OldDbIcsDocnavDo> icsDocnavDos);
}
