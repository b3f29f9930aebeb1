/*
 * MapStruct mapper from IcsTopicDo to ExportNodeDto. Mappers.getMapper finds the implementing
 * class by its Impl suffix, and INSTANCE holds it. The list method applies the single-object
 * mapping to each element.
 */
package com.huawei.support.icslite.business.docexport.convert;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icslite.business.docexport.dto.ExportNodeDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface IcsTopicDoConverter {
    IcsTopicDoConverter INSTANCE = Mappers.getMapper(IcsTopicDoConverter.class);


    /**
     * Renames docId, name and position to their export fields; topicUrl and pidId keep their
     * names.
     */
    @Mappings({
        @Mapping(target = "topicDocId", source = "docId"),
        @Mapping(target = "exportNodeName", source = "name"),
        @Mapping(target = "topicUrl", source = "topicUrl"),
        @Mapping(target = "exportNodePosition", source = "position"),
        @Mapping(target = "pidId", source = "pidId"),
    })
    ExportNodeDto domainOldDo(IcsTopicDo icsTopicDo);

    List<ExportNodeDto> topicDoListToExportList(List<IcsTopicDo> icsTopicDos);
}
