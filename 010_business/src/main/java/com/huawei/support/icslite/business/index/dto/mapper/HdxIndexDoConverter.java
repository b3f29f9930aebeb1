/*
 * Declares MapStruct conversions between the content, index, old-database index and library
 * records used for indexing. The annotations list which target properties are skipped or renamed.
 */
package com.huawei.support.icslite.business.index.dto.mapper;

import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbHdxIndexDo;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface HdxIndexDoConverter {
    /**
     * Mappers.getMapper loads the class in this package named after this interface plus the Impl
     * suffix, so callers share this one instance.
     */
    HdxIndexDoConverter INSTANCE = Mappers.getMapper(HdxIndexDoConverter.class);

    /**
     * These five targets stay unset, so an index record built from content starts with no id,
     * rate, index directory, creation time or state.
     */
    @Mappings({
            @Mapping(target = "id", ignore = true),
            @Mapping(target = "rate", ignore = true),
            @Mapping(target = "indexDir", ignore = true),
            @Mapping(target = "createTime", ignore = true),
            @Mapping(target = "state", ignore = true)})
    HdxIndexDo domain2dto(HdxContentDo hdxContentDto);

    /**
     * Only lang is renamed, to language; the three ignored targets stay unset on the library
     * record.
     */
    @Mappings({
            @Mapping(target = "hdxLibInfoMap", ignore = true),
            @Mapping(target = "taskType", ignore = true),
            @Mapping(target = "indexLang", ignore = true),
            @Mapping(target = "language", source = "lang")})
    HdxLibDo domain2dto(HdxIndexDo hdxIndexDo);

    /**
     * Renames the old record's differently named properties; all other same-named properties, id
     * and indexDir included, are copied as they are.
     */
    @Mappings({
            @Mapping(target = "state", source = "statu"),
            @Mapping(target = "errMessage", source = "errMsg"),
            @Mapping(target = "createTime", source = "lastModifyTime"),
            @Mapping(target = "rate", source = "processRate")
    })
    HdxIndexDo domainOldDo(OldDbHdxIndexDo oldDbHdxIndexDo);

    /**
     * Applies domainOldDo to each element in order.
     */
    List<HdxIndexDo> domainOldIndexDos(List<OldDbHdxIndexDo> oldDbHdxIndexDos);
}
