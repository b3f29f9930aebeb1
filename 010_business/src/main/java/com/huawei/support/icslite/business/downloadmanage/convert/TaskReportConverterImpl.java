/*
 * Implements TaskReportConverter by copying each field of the verify-error task into a new
 * DownloadReportDto.
 */
package com.huawei.support.icslite.business.downloadmanage.convert;

import com.huawei.support.icslite.business.downloadmanage.dto.DownloadReportDto;
import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;

/**
 * [类:报告task转换器]
 */
public class TaskReportConverterImpl implements TaskReportConverter {
    @Override
    public DownloadReportDto doToDto(VerifyErrorTaskDo taskDo) {
        // A null task gives null, not an empty report, so callers must check the result.
        if (taskDo == null) {
            return null;
        }

        DownloadReportDto downloadReportDto = new DownloadReportDto();

        // Goes through the interface's default formatDateTime, so the date is DateUtils text, not
        // the raw long.
        downloadReportDto.setDate(formatDateTime(taskDo.getTaskEndTime()));
        // The names differ here, so softType is stored as downloadType, as the interface mapping
        // states.
        downloadReportDto.setDownloadType(taskDo.getSoftType());
        // The four SHA-256 values and the nid and mid ids are copied unchanged between same-named
        // properties.
        downloadReportDto.setOriginSoftSha256(taskDo.getOriginSoftSha256());
        downloadReportDto.setServiceSoftSha256(taskDo.getServiceSoftSha256());
        downloadReportDto.setOriginSoftVerifySha256(taskDo.getOriginSoftVerifySha256());
        downloadReportDto.setServiceSoftVerifySha256(taskDo.getServiceSoftVerifySha256());
        downloadReportDto.setNid(taskDo.getNid());
        downloadReportDto.setMid(taskDo.getMid());

        return downloadReportDto;
    }
}
