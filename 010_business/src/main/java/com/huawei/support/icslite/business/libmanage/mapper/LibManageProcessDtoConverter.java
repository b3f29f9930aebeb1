/*
 * Declares how old HDX and ICS content records become LibManageProcessDto process entries, one at
 * a time or as lists. Each entry gets a fresh task id, a file name taken from its path, fixed type
 * and status constants, and an end time formatted from loadTime. The list methods apply the
 * single-record mapping to every element. The implementation is obtained through
 * Mappers.getMapper.
 */
package com.huawei.support.icslite.business.libmanage.mapper;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icslite.business.libloadprocess.dto.LibManageProcessDto;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

@Mapper
public interface LibManageProcessDtoConverter {
    LibManageProcessDtoConverter INSTANCE = Mappers.getMapper(LibManageProcessDtoConverter.class);

    /**
     * The list form applies hdxDoToProcessDto to every element.
     */
    List<LibManageProcessDto> hdxDosToProcessDtos(List<HdxContentDo> hdxContentDos);

    /**
     * HdxContent转换为processDto。
     *
     * @param hdxContentDo hdxContent
     * @return processDto
     */
    @Mappings(
            {
                    // Each conversion draws a new random UUID, so converting the same record twice
                    // yields two different task ids. fileName is the last path segment: a path of
                    // "/a/b/lib.zip" gives "lib.zip". The constants "0" and "2" are written as
                    // strings. The four ignored time fields are left as the constructor sets them.
                    @Mapping(target = "libLoadTaskId", expression = "java(java.util.UUID.randomUUID().toString())"),
                    @Mapping(source = "path", target = "path"),
                    @Mapping(source = "docId", target = "docId"),
                    @Mapping(source = "loadTime", target = "libManageEndTime", qualifiedByName = "formatDateTime"),
                    @Mapping(target = "fileName", expression = "java(org.apache.commons.io.FileUtils.getFile(hdxContentDo" +
                            ".getPath()).getName())"),
                    @Mapping(target = "libType", constant = "HDX"),
                    @Mapping(target = "libLoadType", constant = "0"),
                    @Mapping(target = "libManageStatus", constant = "2"),
                    @Mapping(target = "createTime", ignore = true),
                    @Mapping(target = "libManageStartTime", ignore = true),
                    @Mapping(target = "naviTaskAddTime", ignore = true),
                    @Mapping(target = "indexTaskAddTime", ignore = true),
            }
    )
    LibManageProcessDto hdxDoToProcessDto(HdxContentDo hdxContentDo);


    /**
     * IcsContent转换为processDto。
     *
     * @param icsContentDo icsContent
     * @return processDto
     */
    @Mappings(
            {
                    // This mapping is the same as the HDX mapping except that libType is the
                    // constant "ICS", so both sources produce process entries with the same shape.
                    @Mapping(target = "libLoadTaskId", expression = "java(java.util.UUID.randomUUID().toString())"),
                    @Mapping(source = "path", target = "path"),
                    @Mapping(source = "docId", target = "docId"),
                    @Mapping(source = "loadTime", target = "libManageEndTime", qualifiedByName = "formatDateTime"),
                    @Mapping(target = "fileName", expression = "java(org.apache.commons.io.FileUtils.getFile(icsContentDo" +
                            ".getPath()).getName())"),
                    @Mapping(target = "libType", constant = "ICS"),
                    @Mapping(target = "libLoadType", constant = "0"),
                    @Mapping(target = "libManageStatus", constant = "2"),
                    @Mapping(target = "createTime", ignore = true),
                    @Mapping(target = "libManageStartTime", ignore = true),
                    @Mapping(target = "naviTaskAddTime", ignore = true),
                    @Mapping(target = "indexTaskAddTime", ignore = true),
            }
    )
    LibManageProcessDto icsDoToProcessDto(IcsContentDo icsContentDo);

    /**
     * The list form applies icsDoToProcessDto to every element.
     */
    List<LibManageProcessDto> icsDosToProcessDtos(List<IcsContentDo> hdxContentDos);

    @Named("formatDateTime")
    default String formatDateTime(long createTime) {
        // Formatting is left entirely to DateUtils.parseLongToString, so the output text follows
        // that utility.
        return DateUtils.parseLongToString(createTime);
    }
}
