/*
 * Declares the MapStruct mapping from download task records to Excel export rows. createTime
 * becomes a display string and currentStatus its localized label through the named helpers. The
 * after-mapping hook then replaces that label with the localized error tip when the task carries a
 * non-success error code. INSTANCE is the implementation Mappers.getMapper finds for this
 * interface.
 */
package com.huawei.support.icslite.business.downloadmanage.convert;

import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadExcelDto;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.util.List;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

/**
 * task实体转换为excel导出对象的转换类
 *
 */
@Mapper
public interface ExcelConverter {

    ExcelConverter INSTANCE = Mappers.getMapper(ExcelConverter.class);
    @Mappings({
            @Mapping(source = "createTime", target = "createTime", qualifiedByName = "formatDateTime"),
            @Mapping(source = "currentStatus", target = "currentStatus", qualifiedByName = "changeStatusToI18n")
    })
    DownloadExcelDto dtoToExcelDto(DownloadSingleTaskDto downloadSingleTaskDto);

    /**
     * Maps each element with dtoToExcelDto, so the error-status override applies per row.
     */
    List<DownloadExcelDto> toExcelDtoList(List<DownloadSingleTaskDto> downloadSingleTaskDtos);

    /**
     * 格式化日期
     * @param createTime 创建时间
     * @return 格式化后的日期字符串
     */
    @Named("formatDateTime")
    default String formatDateTime(long createTime){
        return DateUtils.parseLongToString(createTime);
    }

    @Named("changeStatusToI18n")
    default String changeStatusToI18n(String currentStatus){
        return DownloadManangeUtils.getStatusI18n(currentStatus);
    }

    /**
     * 任务excel导出时，错误时的处理
     * @param downloadExcelDto excel导出的实体类
     * @param downloadSingleTaskDto 任务下载实体
     */
    @AfterMapping
    default void taskDtoToExcelDto(@MappingTarget DownloadExcelDto downloadExcelDto, DownloadSingleTaskDto downloadSingleTaskDto){
        // Runs after all fields are set, so it overrides the status label. A blank error code, or
        // one equal to the success code, leaves the label from changeStatusToI18n untouched.
        if (StringUtils.isNotBlank(downloadSingleTaskDto.getErrorCode()) && !StringUtils.equals(downloadSingleTaskDto.getErrorCode(), DownloadCode.SUCCESS.getDownloadCode())){
            downloadExcelDto.setCurrentStatus(I18nResources.INSTANCE.getValueByKey("download.detail.tips.error"));
        }
    }
}
