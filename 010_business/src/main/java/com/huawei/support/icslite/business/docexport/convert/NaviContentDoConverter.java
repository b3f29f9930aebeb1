/*
 * MapStruct mapper from NaviContentDo to ExportNodeDto. INSTANCE holds the implementation that
 * Mappers.getMapper finds by the Impl suffix. The list method maps each element through
 * domainOldDo.
 */
package com.huawei.support.icslite.business.docexport.convert;

import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface NaviContentDoConverter {

    NaviContentDoConverter INSTANCE = Mappers.getMapper(NaviContentDoConverter.class);


    /**
     * Only four fields are mapped; unlike the IcsTopicDo mapping, pidId is not set.
     */
    @Mappings({
            @Mapping(target = "topicDocId", source = "topicDocId"),
            @Mapping(target = "exportNodeName", source = "name"),
            @Mapping(target = "topicUrl", source = "topicUrl"),
            @Mapping(target = "exportNodePosition", source = "position"),
    })
    ExportNodeDto domainOldDo(NaviContentDo naviContentDo);

    List<ExportNodeDto> naviDoListToExportList(List<NaviContentDo> naviContentDos);
}
