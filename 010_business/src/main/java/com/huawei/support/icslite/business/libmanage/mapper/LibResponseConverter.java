/*
 * Declares conversion of ICS and HDX content records into LibResponseDto, for one record and for
 * collections. Overloading on the parameter type decides which source's mapping applies.
 */
package com.huawei.support.icslite.business.libmanage.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.libmanage.dto.LibResponseDto;

import java.util.Collection;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.factory.Mappers;

@Mapper
public interface LibResponseConverter {
    LibResponseConverter INSTANCE = Mappers.getMapper(LibResponseConverter.class);

    /**
     * 转换为库响应
     *
     * @param contentDo 资源库内容do
     * @return 库响应dto
     */
    @Mapping(target = "projectId", source = "projectid")
    LibResponseDto domainDto(IcsContentDo contentDo);
    
    /**
     * No rename is declared here, so projectId is filled by name matching against the HDX record.
     */
    LibResponseDto domainDto(HdxContentDo contentDo);
    
    /**
     * Each element is converted by the ICS overload of domainDto.
     */
    Collection<LibResponseDto> domainIcs(Collection<IcsContentDo> icsContentDoList);

    /**
     * Each element is converted by the HDX overload of domainDto.
     */
    Collection<LibResponseDto> domainHdx(Collection<HdxContentDo> hdxContentDoList);
}
