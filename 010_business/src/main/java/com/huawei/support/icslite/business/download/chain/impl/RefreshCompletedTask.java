/*
 * Handles tasks in the completed category. It stamps the current time as the operate time and then
 * saves the task status through the single-task service. This happens on every pass through the
 * chain while the category stays completed.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;

/**
 * 完成状态处理
 *
 */
public class RefreshCompletedTask implements RefreshChain {
    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        return StringUtils.equals(DOWNLOAD_CATEGORY_COMPLETED, downloadSingleTaskDto.getCategory());
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        // The time is set before the update call so that the saved status carries it.
        downloadSingleTaskDto.setOperateTime(System.currentTimeMillis());
        DownloadSingleServiceHandler.getInstance().updateSingleTaskStatus(downloadSingleTaskDto);
    }
}
