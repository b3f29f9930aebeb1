/*
 * Declares the download-management operations: startup initialization and table creation, paged
 * and exported task listings, checks on download paths, disks, duplicate URLs and task DTOs,
 * login-state tracking, and the CPU-based download-rate prompt. DownloadManageServiceHandler
 * implements it as a singleton that hands most calls on to other download handlers.
 */
package com.huawei.support.icslite.business.downloadmanage.service;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadExcelDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadPageDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadQueryDto;
import com.huawei.support.icslite.business.downloadmanage.dto.DownloadResponseDto;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载管理服务层对象
 */
public interface DownloadManageService {
    /**
     * 服务初始化方法
     */
    void init();

    void createTb();

    DownloadPageDto getDownloadListByCategory(DownloadQueryDto downloadQueryDto);

    boolean openDir(String taskId, String openDir);

    DownloadResponseDto queryTask(String taskId);

    boolean validatedDownloadPathDir(String taskDownloadPath);

    Map<String, Set<String>> validatedRepeatedTask(List<String> taskDownloadUrl);

    boolean validateDiskExists(String taskDownloadPath);

    boolean checkTaskDto(DownloadSingleTaskDto downloadSingleTaskDto);

    boolean isUse();

    void updateLoginState(boolean isAuthorized);

    /**
     * In DownloadManageServiceHandler this returns true only when a full window of CPU samples all
     * exceed the limit and the current download rate is above the configured rate.
     */
    boolean isPopDownloadRateModal();

    List<DownloadExcelDto> getExportList(String category, String startTime, String endTime);
}
