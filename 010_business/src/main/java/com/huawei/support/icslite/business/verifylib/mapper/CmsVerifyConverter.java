/*
 * Declares the MapStruct mapping from the two repository content types to VerifyDto, copying only
 * the document id and path and leaving every trailer-derived field unset for the worker to fill.
 * INSTANCE is resolved through Mappers.getMapper, which loads the implementation class in this
 * package.
 */
package com.huawei.support.icslite.business.verifylib.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.verifylib.dto.VerifyDto;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * CmsVerifyConverter
 */
@Mapper
public interface CmsVerifyConverter {
    /**
     * 构造mapper
     */
    CmsVerifyConverter INSTANCE = Mappers.getMapper(CmsVerifyConverter.class);

    /**
     * domainDto
     *
     * @param in in
     * @return VerifyDto
     */
    @Mappings({
        // Only docId and path are mapped; these targets are computed or set later by the
        // verification steps, so they start at their defaults (null, 0 or false).
        @Mapping(target = "verifyResult", ignore = true),
        @Mapping(target = "endCharacter", ignore = true),
        @Mapping(target = "zipSuffix", ignore = true),
        @Mapping(target = "cmsLength", ignore = true),
        @Mapping(target = "bError", ignore = true),
        @Mapping(target = "sigDataBytes", ignore = true),
        @Mapping(target = "fileLength", ignore = true),
        @Mapping(target = "libFileEndIndex", ignore = true) })
    VerifyDto domainDto(IcsContentDo in);

    /**
     * domainDto
     *
     * @param in in
     * @return VerifyDto
     */
    @Mappings({
        // Same mapping for Hdx content, so both kinds yield an identical VerifyDto shape.
        @Mapping(target = "verifyResult", ignore = true),
        @Mapping(target = "endCharacter", ignore = true),
        @Mapping(target = "zipSuffix", ignore = true),
        @Mapping(target = "cmsLength", ignore = true),
        @Mapping(target = "bError", ignore = true),
        @Mapping(target = "sigDataBytes", ignore = true),
        @Mapping(target = "fileLength", ignore = true),
        @Mapping(target = "libFileEndIndex", ignore = true) })
    VerifyDto domainDto(HdxContentDo in);
}
