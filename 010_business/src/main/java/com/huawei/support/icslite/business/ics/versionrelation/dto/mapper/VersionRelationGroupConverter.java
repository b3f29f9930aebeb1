/*
 * Declares a MapStruct mapper that turns old-database version relation group records into
 * IcsVersionRelationGroupDo objects, one at a time or as a list. INSTANCE is obtained through
 * MapStruct's Mappers.getMapper, and VersionRelationGroupConverterImpl is the class that carries
 * out both conversions.
 */
package com.huawei.support.icslite.business.ics.versionrelation.dto.mapper;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.OldDbIcsVersionRelationGroupDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * VersionRelationGroupConverter
 *
 */
@Mapper
public interface VersionRelationGroupConverter {

    /**
     * 获取bean
     */
    VersionRelationGroupConverter INSTANCE = Mappers.getMapper(VersionRelationGroupConverter.class);

    /**
     * 对象转换
     *
     * @param oldDbIcsVersionRelationGroupDo oldDbIcsVersionRelationGroupDo
     * @return IcsVersionRelationGroupDo
     */
    @Mappings({
        // Only these four properties have different names on the two types; every other property
        // that both types share by name is copied without an explicit rule.
        @Mapping(target = "productV", source = "productVersion"),
        @Mapping(target = "libName", source = "resourceLibName"),
        @Mapping(target = "lang", source = "language"),
        @Mapping(target = "libV", source = "resourceLibVersion")
    })
    IcsVersionRelationGroupDo domainOldDo(OldDbIcsVersionRelationGroupDo oldDbIcsVersionRelationGroupDo);

    /**
     * 对象列表转换
     *
     * @return List<IcsVersionRelationGroupDo>
     */
    List<IcsVersionRelationGroupDo> domainOldVersionRelationDos(List<OldDbIcsVersionRelationGroupDo> oldDbIcsVersionRelationGroupDos);
}
