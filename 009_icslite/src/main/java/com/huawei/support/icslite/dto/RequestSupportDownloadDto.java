/*
 * Carries one download request with Bean Validation limits on its fields. Its getter for
 * downloadSingleTaskDto ignores whatever the setter stored: it builds a new task object from the
 * flat fields on every call and returns that.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

/**
 * 名  称：RequestSupportDownloadDto.java<br>
 * 描  述：下载任务封装类。
 */
@Getter
@Setter
public class RequestSupportDownloadDto {
    @Length(min = 36, max = 36)
    private String taskId;

    @NotBlank(message = "fileName cannot be blank")
    private String fileName;

    @Length(max = 2048)
    @NotBlank(message = "downloadUrl cannot be blank")
    private String downloadUrl;

    private boolean hasSelected;

    private DownloadSingleTaskDto downloadSingleTaskDto;

    @Pattern(regexp = "4")
    @NotBlank(message = "downloadType cannot be blank")
    private String downloadType;

    /**
     * Accepts either a drive path such as C:\ followed by characters other than | > < ? * " : / or
     * a path starting with / that contains none of | > < ? * " : \ characters.
     */
    @Length(max = 150 , message = "The downloadDir length is not standrad.")
    @Pattern(regexp = "^[A-Za-z]:\\\\([^|><?*\":\\/]*)?$|^/([^|><?*\":\\\\]*)?$")
    private String downloadDir;

    /**
     * 获取下载任务
     *
     * @return download_task
     */
    public DownloadSingleTaskDto getDownloadSingleTaskDto() {
        // Each call replaces the field with a fresh object, so changes made to an earlier returned
        // task are lost. downloadType is copied into taskType.
        this.downloadSingleTaskDto = new DownloadSingleTaskDto();
        downloadSingleTaskDto.setTaskId(taskId);
        downloadSingleTaskDto.setFileName(fileName);
        downloadSingleTaskDto.setDownloadDir(downloadDir);
        downloadSingleTaskDto.setTaskType(downloadType);
        downloadSingleTaskDto.setDownloadUrl(downloadUrl);
        return downloadSingleTaskDto;
    }
}
