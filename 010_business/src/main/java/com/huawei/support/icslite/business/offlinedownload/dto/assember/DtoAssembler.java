/*
 * Declares the conversions between stored download-address records (OfflineDownloadUrlDo) and the
 * DTOs exchanged with callers, in both directions, for single objects and for lists. Callers use
 * the shared INSTANCE. The single-object mapping into OfflineDownloadUrlDto sets two fields to
 * constants and then passes the file name and URL through HWEncoder.encodeForHTML in the
 * after-mapping hook.
 */
package com.huawei.support.icslite.business.offlinedownload.dto.assember;

import com.huawei.support.icslite.business.offlinedownload.dto.OfflineDownloadUrlDto;
import com.huawei.support.icslite.business.offlinedownload.dto.OnlineDownloadUrlDto;
import com.huawei.support.icslite.offlinedownload.dto.OfflineDownloadUrlDo;
import com.huawei.wsf.core.HWEncoder;

import java.util.List;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * Dto转换接口，用于Do和Dto对象转换
 */
@Mapper
public interface DtoAssembler {
    /**
     * Mappers.getMapper loads the implementation class named after this interface with an Impl
     * suffix, here DtoAssemblerImpl.
     */
    DtoAssembler INSTANCE = Mappers.getMapper(DtoAssembler.class);

    /**
     * 在转换操作后会默认调用
     *
     * @param offlineDownloadUrlDto {@link OfflineDownloadUrlDto}
     */
    @AfterMapping
    default void doToDtoAfter(@MappingTarget OfflineDownloadUrlDto offlineDownloadUrlDto) {
        // Runs once the target is filled, so the DTO leaves with the encoded file name and URL
        // rather than the stored values.
        offlineDownloadUrlDto.setFileName(HWEncoder.encodeForHTML(offlineDownloadUrlDto.getFileName()));
        offlineDownloadUrlDto.setDownloadUrl(HWEncoder.encodeForHTML(offlineDownloadUrlDto.getDownloadUrl()));
    }

    /**
     * 转换 OfflineDownloadUrlDo to OfflineDownloadUrlDto
     *
     * @param offlineDownloadDo {@link OfflineDownloadUrlDo}
     * @return OfflineDownloadUrlDto
     */
    @Mappings({
            // Every mapped record gets download type "4" and is marked selected, whatever the
            // source holds.
            @Mapping(target = "downloadType", expression = "java( \"4\".intern())"),
            @Mapping(target = "hasSelected", expression = "java( java.lang.Boolean.TRUE )")
    })
    OfflineDownloadUrlDto doToDto(OfflineDownloadUrlDo offlineDownloadDo);

    /**
     * 转换 List<OfflineDownloadUrlDo> to List<OfflineDownloadUrlDto>
     *
     * @param offlineDownloadDos List<OfflineDownloadUrlDo>
     * @return List<OfflineDownloadUrlDto>
     */
    List<OfflineDownloadUrlDto> dosToDtos(List<OfflineDownloadUrlDo> offlineDownloadDos);

    /**
     * 将 OnlineDownloadUrlDto to OfflineDownloadUrlDo
     *
     * @param onlineDownloadUrlDto {@link OnlineDownloadUrlDto}
     * @return OfflineDownloadUrlDo
     */
    @Mapping(target = "taskId", ignore = true)
    OfflineDownloadUrlDo onlineDtoToDo(OnlineDownloadUrlDto onlineDownloadUrlDto);

    /**
     * 将List<OnlineDownloadUrlDto> to List<OfflineDownloadUrlDo>
     *
     * @param onlineDownloadUrlDtos {@link OnlineDownloadUrlDto}
     * @return List<OfflineDownloadUrlDo>
     */
    List<OfflineDownloadUrlDo> onlineDtosToDos(List<OnlineDownloadUrlDto> onlineDownloadUrlDtos);


}
