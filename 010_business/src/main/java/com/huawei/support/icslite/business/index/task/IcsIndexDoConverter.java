/*
 * Declares MapStruct mappings into IcsIndexDo from a content DTO and from an older index-table
 * row, plus a list form of the latter. Same-named fields copy automatically; the annotations
 * rename fields whose names differ. For content DTOs they leave index-only fields unset. INSTANCE
 * comes from Mappers.getMapper.
 */
package com.huawei.support.icslite.business.index.task;

import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.OldDbIcsIndexDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface IcsIndexDoConverter {
    IcsIndexDoConverter INSTANCE = Mappers.getMapper(IcsIndexDoConverter.class);

    /**
     * A content record carries no index state, so the id, state, directory, progress and error
     * fields are ignored and left unset. For example, productV feeds productVersion.
     */
    @Mappings({
            @Mapping(target = "refDocId", ignore = true),
            @Mapping(target = "indexDir", ignore = true),
            @Mapping(target = "id", ignore = true),
            @Mapping(target = "state", ignore = true),
            @Mapping(target = "errMessage", ignore = true),
            @Mapping(target = "createTime", ignore = true),
            @Mapping(target = "processRate", ignore = true),
            @Mapping(source = "productV", target = "productVersion"),
            @Mapping(source = "lang", target = "language"),
            @Mapping(source = "projectid", target = "projectId")
    })
    IcsIndexDo contentDto2do(IcsContentDo icsContentDo);

    /**
     * Old-table column names differ. For example, statu becomes state and lastmodifytime becomes
     * createTime; the other fields copy by matching name.
     */
    @Mappings({
            @Mapping(target = "state", source = "statu"),
            @Mapping(target = "language", source = "lang"),
            @Mapping(target = "errMessage", source = "errmsg"),
            @Mapping(target = "createTime", source = "lastmodifytime"),
            @Mapping(target = "productVersion", source = "productv"),
            @Mapping(target = "libType", source = "doctype")
    })
    IcsIndexDo domainOldDo(OldDbIcsIndexDo oldDbIcsIndexDo);

    /**
     * Maps each element with domainOldDo.
     */
    List<IcsIndexDo> domainOldIndexDos(List<OldDbIcsIndexDo> oldDbIcsIndexDos);
}
