/*
 * Declares the mappings between the search library's result and index types and this module's
 * DTOs. INSTANCE is obtained from MapStruct's Mappers, which by convention loads
 * HdxSearchResultConverterImpl. Fields with matching names are copied implicitly, and the
 * annotations cover only renamed or skipped targets.
 */
package com.huawei.support.icslite.business.search.convert;

import com.huawei.support.icscbb.commonsearch.search.entity.HdxSearchResult;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * 全文检索转换类
 *
 */
@Mapper
public interface HdxSearchResultConverter {
    /**hdx 全文检索转换实现*/
    HdxSearchResultConverter INSTANCE = Mappers.getMapper(HdxSearchResultConverter.class);

    /**
     * HdxSearchResult=>SearchResultDto泛型
     *
     * @param hdxSearchResult 全文检索hdx
     * @return {@link SearchResultDto}
     */
    @Mappings({
            // Paging data is renamed from hdxPageInfo to pageInfo, while the three index-task
            // targets are skipped and keep the DTO's own defaults.
            @Mapping(source = "hdxPageInfo", target = "pageInfo"),
            @Mapping(target = "indexTaskStatus", ignore = true),
            @Mapping(target = "queueLocation", ignore = true),
            @Mapping(target = "progress", ignore = true),
    })
    SearchResultDto<HdxSearchTopicDto> domain2dto(HdxSearchResult hdxSearchResult);

    /**
     * vfd=（VirtualFolderDto）TO dto
     *
     * @param vfd vfd
     * @return {@link HdxIndexDo}
     */
    @Mappings({
            // Index status and progress are renamed to state and rate; the other HdxIndexDo fields
            // are filled by matching names.
            @Mapping(source = "indexStatus", target = "state"),
            @Mapping(source = "indexProcess", target = "rate"),
    })
    HdxIndexDo domainToHdxIndexDo(VirtualFolderDto vfd);

}
