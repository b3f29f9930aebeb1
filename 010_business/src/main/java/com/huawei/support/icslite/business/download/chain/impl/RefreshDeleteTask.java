/*
 * Handles tasks in the trash-box category. It clears the start flag, counts the spend time, and
 * stops the download only when no loading status is held. RefreshTrashBoxTask shares its condition
 * and runs after it on the same task.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_TRASH_BOX;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;

/**
 * 历史记录的删除
 *
 */
public class RefreshDeleteTask implements RefreshChain {
    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        return StringUtils.equals(DOWNLOAD_CATEGORY_TRASH_BOX, downloadSingleTaskDto.getCategory());
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        downloadSingleTaskDto.setStart(false);
        // Runs on every pass for a trash-box task, whether or not the download is then stopped.
        DownloadRefreshServiceHandler.getInstance().countSpendTime(downloadSingleTaskDto);
        // 暂存状态为空时停止下载
        if (StringUtils.isBlank(downloadSingleTaskDto.getLoadingStatus())) {
            DownloadSingleServiceHandler.getInstance().stopDownload(downloadSingleTaskDto);
        }
    }
}
