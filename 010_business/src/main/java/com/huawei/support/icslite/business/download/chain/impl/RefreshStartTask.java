/*
 * Resumes a task when the next status is downloading and the current status is pause. It clears
 * the error code and message, then hands the status change to changeToStartStatus. If the current
 * status is not pause, this handler ignores a downloading request.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_PAUSE;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;

/**
 * 单个下载的开始处理
 *
 */
public class RefreshStartTask implements RefreshChain {
    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        return StringUtils.equals(DOWNLOAD_STATUS_DOWNLOADING, downloadSingleTaskDto.getNextStatus())
            && StringUtils.equals(DOWNLOAD_STATUS_PAUSE, downloadSingleTaskDto.getCurrentStatus());
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 清空异常标识
        downloadSingleTaskDto.setErrorCode("");
        downloadSingleTaskDto.setErrorMsg("");
        // The error code is already empty here, so if this task is deleted later,
        // RefreshDownloadDeleteTask no longer skips file deletion for a no-free-disk error left
        // from before.
        DownloadRefreshServiceHandler.getInstance().changeToStartStatus(downloadSingleTaskDto);
    }
}
