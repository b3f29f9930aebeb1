/*
 * Declares a MapStruct mapper, with a shared INSTANCE from Mappers.getMapper, that turns a
 * verify-error task record into a DownloadReportDto. The task end time is formatted into the
 * report date by the named formatDateTime method, softType becomes downloadType, and other
 * same-named properties map directly.
 */
package com.huawei.support.icslite.business.downloadmanage.convert;

import com.huawei.support.icscbb.util.date.DateUtils;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadReportDto;
import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

/**
 * [类:报告task转换器]
 */
@Mapper
public interface TaskReportConverter {
    /**
     * INSTANCE
     */
    TaskReportConverter INSTANCE = Mappers.getMapper(TaskReportConverter.class);

    /**
     * do to dto
     * @param taskDo
     * @return dto
     */
    @Mappings({
            // Links to formatDateTime through its @Named label, so renaming either string breaks
            // this link.
            @Mapping(source = "taskEndTime", target = "date", qualifiedByName = "formatDateTime"),
            @Mapping(source = "softType", target = "downloadType")
    })
    DownloadReportDto doToDto(VerifyErrorTaskDo taskDo);

    /**
     * dateTime 转换
     * @param createTime
     * @return dateTime
     */
    @Named("formatDateTime")
    default String formatDateTime(long createTime) {
        // The end time is taken as a long timestamp, and DateUtils.parseLongToString sets the
        // output text format.
        return DateUtils.parseLongToString(createTime);
    }
}
