/*
 * Declares a single MapStruct conversion from a content record to a library record, reached
 * through the shared INSTANCE.
 */
package com.huawei.support.icslite.business.index.dto.mapper;

import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface HdxLibInfoConverter {
    HdxLibInfoConverter INSTANCE = Mappers.getMapper(HdxLibInfoConverter.class);

    /**
     * Unlike the index-to-library mapping in HdxIndexDoConverter, indexDir is skipped and lang is
     * not renamed to language.
     */
    @Mappings({
            @Mapping(target = "indexDir", ignore = true),
            @Mapping(target = "hdxLibInfoMap", ignore = true),
            @Mapping(target = "taskType", ignore = true),
            @Mapping(target = "indexLang", ignore = true)})
    HdxLibDo domain2dto(HdxContentDo hdxContentDto);
}
