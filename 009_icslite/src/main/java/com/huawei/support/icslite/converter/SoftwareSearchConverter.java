/*
 * Declares a MapStruct mapper that turns a software search request into a
 * SoftwareDocumentSearchDto in two ways. The first way shifts the page index to zero-based and
 * leaves the nested page object out. The second way keeps the index as sent and builds the nested
 * page object from it. Both read the language from the global configuration, not from the request.
 * The expression strings call the default methods below, so the implementation runs them on every
 * mapping.
 */
package com.huawei.support.icslite.converter;

import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareDocumentPageDto;
import com.huawei.support.icslite.business.softwaresearch.dto.SoftwareDocumentSearchDto;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.dto.RequestSoftwareSearchDto;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper
public interface SoftwareSearchConverter {

    /**
     *  单例
     */
    SoftwareSearchConverter INSTANCE = Mappers.getMapper(SoftwareSearchConverter.class);

    /**
     * 类型转换
     *
     * @param requestSoftwareSearchDto   请求类
     *
     * @return 软件文档检索类
     */
    @Mappings({
            // The language always comes from the config key "system.lang", so any language the
            // caller sends has no effect on the result.
            @Mapping(target = "lang", expression = "java(getSystemLang())"),
            // 页码从1开始，此处转换为从0开始
            @Mapping(target = "pageIndex", expression = "java(requestSoftwareSearchDto.getPageIndex()-1)"),
            @Mapping(target = "page", ignore = true)
    })
    SoftwareDocumentSearchDto getSoftwareSearchDto(RequestSoftwareSearchDto requestSoftwareSearchDto);

    /**
     * 类型转换
     *
     * @param requestSoftwareSearchDto 请求类
     *
     * @return 软件文档检索类
     */
    @Mappings({
            // Here pageIndex is copied unchanged, and page is built from the same two values; for
            // example, index 3 and size 20 give a page object holding 3 and 20.
            @Mapping(target = "lang", expression = "java(getSystemLang())"),
            @Mapping(target = "page", expression = "java(getPage(requestSoftwareSearchDto.getPageIndex(),requestSoftwareSearchDto.getPageSize()))")
    })
    SoftwareDocumentSearchDto getSoftwareDocumentSearchDto(RequestSoftwareSearchDto requestSoftwareSearchDto);

    /**
     * 获取语言设置
     *
     * @return 语言设置
     */
    default String getSystemLang() {
        // The configuration is read again on every call, so a change to "system.lang" shows up in
        // the next mapping.
        return ConfigServiceHandler.getInstance().get("system.lang");
    }

    /**
     * 设置分页信息
     *
     * @param pageIndex 页码
     * @param pageSize 页面大小
     *
     * @return 分页对象
     */
    default SoftwareDocumentPageDto getPage(int pageIndex,int pageSize) {
        // Each call builds a new page object, and the values pass through without checks, so a
        // zero or negative index or size is kept as it is.
        SoftwareDocumentPageDto softwareDocumentPageDto = new SoftwareDocumentPageDto();
        softwareDocumentPageDto.setPageIndex(pageIndex);
        softwareDocumentPageDto.setPageSize(pageSize);
        return softwareDocumentPageDto;
    }
}
