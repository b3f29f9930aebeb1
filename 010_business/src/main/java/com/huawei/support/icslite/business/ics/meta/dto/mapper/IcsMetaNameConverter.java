/*
 * Declares the MapStruct mapping from OldDbIcsMetaNameDo to IcsMetaNameDo, for one record and for
 * a list, reached through the INSTANCE field. Properties with the same name on both types are
 * matched by name, and the list method converts each element with the single-record mapping.
 */
package com.huawei.support.icslite.business.ics.meta.dto.mapper;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.dto.OldDbIcsMetaNameDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * ics meta name实体转换
 */
@Mapper
public interface IcsMetaNameConverter {
    /**
     * 实体转换器实例
     */
    IcsMetaNameConverter INSTANCE = Mappers.getMapper(IcsMetaNameConverter.class);

    /**
     * 领域模型转换为sql表模型
     * @param oldDbIcsMetaNameDo 入参领域模型
     * @return 数据库表模型
     */
    @Mappings({
        // Only these four properties have different names on the two types. A new renamed property
        // must be listed here or it stays unset.
        @Mapping(target = "productV", source = "productVersion"),
        @Mapping(target = "libName", source = "resourceLibName"),
        @Mapping(target = "lang", source = "language"),
        @Mapping(target = "libV", source = "resourceLibVersion")
    })
    IcsMetaNameDo domainOldDo(OldDbIcsMetaNameDo oldDbIcsMetaNameDo);

    /**
     * 领域模型集合转换为sql表模型集合
     * @param oldDbIcsMetaNameDos 入参领域模型
     * @return 数据库表模型
     */
    List<IcsMetaNameDo> domainOldMetaNameDos(List<OldDbIcsMetaNameDo> oldDbIcsMetaNameDos);
}
