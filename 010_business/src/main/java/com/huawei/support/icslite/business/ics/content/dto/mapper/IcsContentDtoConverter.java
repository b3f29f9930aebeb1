/*
 * MapStruct mapper between IcsContentDo and IcsContentDto, and from OldDbIcsContentDo, whose four
 * differently named fields are mapped explicitly while all other properties match by name.
 */
package com.huawei.support.icslite.business.ics.content.dto.mapper;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.OldDbIcsContentDo;
import com.huawei.support.icslite.business.ics.content.dto.IcsContentDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface IcsContentDtoConverter {

    /**
     * Mappers.getMapper loads the implementation class named after this interface with an Impl
     * suffix, in the same package.
     */
    IcsContentDtoConverter INSTANCE = Mappers.getMapper(IcsContentDtoConverter.class);

    IcsContentDto domainDto(IcsContentDo icsContentDo);

    IcsContentDo dtoToDo(IcsContentDto icsContentDto);

    @Mappings({@Mapping(target = "productV", source = "productVersion"),
        @Mapping(target = "libName", source = "resourceLibName"),
        @Mapping(target = "lang", source = "language"),
        @Mapping(target = "libV", source = "resourceLibVersion")})
    IcsContentDo domainOldDo(OldDbIcsContentDo oldDbIcsContentDo);

    List<IcsContentDo> domainOldContentDos(List<OldDbIcsContentDo> oldDbIcsContentDo);

}
