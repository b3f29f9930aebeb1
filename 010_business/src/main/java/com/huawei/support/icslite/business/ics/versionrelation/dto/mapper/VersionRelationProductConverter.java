/*
 * Declares a MapStruct mapper that turns old-database version relation product records into
 * IcsVersionRelationProductDo objects, singly or as a list. INSTANCE comes from MapStruct's
 * Mappers.getMapper, and VersionRelationProductConverterImpl performs both conversions with the
 * same renaming rules as the group converter.
 */
package com.huawei.support.icslite.business.ics.versionrelation.dto.mapper;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationProductDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.OldDbIcsVersionRelationProductDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * VersionRelationProductConverter
 *
 */
@Mapper
public interface VersionRelationProductConverter {

    /**
     * 获取bean
     */
    VersionRelationProductConverter INSTANCE = Mappers.getMapper(VersionRelationProductConverter.class);

    /**
     * 对象转换
     *
     * @param oldDbIcsVersionRelationProductDo oldDbIcsVersionRelationProductDo
     * @return IcsVersionRelationProductDo
     */
    @Mappings({
        // Only the four properties whose names differ need an explicit rule; same-named properties
        // such as category, docId and path are matched by name.
        @Mapping(target = "productV", source = "productVersion"),
        @Mapping(target = "libName", source = "resourceLibName"),
        @Mapping(target = "lang", source = "language"),
        @Mapping(target = "libV", source = "resourceLibVersion")
    })
    IcsVersionRelationProductDo domainOldDo(OldDbIcsVersionRelationProductDo oldDbIcsVersionRelationProductDo);

    /**
     * 对象列表转换
     *
     * @return List<IcsVersionRelationProductDo>
     */
    List<IcsVersionRelationProductDo> domainOldVersionRelationDos(List<OldDbIcsVersionRelationProductDo> oldDbIcsVersionRelationProductDos);
}
