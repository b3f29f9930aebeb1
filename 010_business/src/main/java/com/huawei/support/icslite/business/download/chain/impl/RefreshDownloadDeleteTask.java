/*
 * Performs the final deletion of a task whose next or current status is delete. The first pass
 * copies a delete next status into the current status. While the task is still marked started, the
 * handler only stops the download. Once the task is no longer started, it removes the task from
 * the cache and calls finalDeleteTask, but only if the file was deleted or the task failed for
 * lack of disk space. Deletion can therefore take more than one pass.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DELETE;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.handler.DownloadCacheHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;

/**
 * 真正删除，且删除文件
 *
 */
public class RefreshDownloadDeleteTask implements RefreshChain {

    private static final long EMPTY_FILE_LENGTH = 0L;

    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Matches when either status is delete, so a task already promoted on an earlier pass
        // keeps being handled until it is removed.
        return StringUtils.equalsAny(DOWNLOAD_STATUS_DELETE, downloadSingleTaskDto.getNextStatus(),
            downloadSingleTaskDto.getCurrentStatus());
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        if (StringUtils.equals(DOWNLOAD_STATUS_DELETE, downloadSingleTaskDto.getNextStatus())) {
            // 将当前状态变成删除
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_DELETE);
        }
        // The file size is reset to 0 on every pass for a deleted task, whichever branch follows.
        downloadSingleTaskDto.setFileSize(EMPTY_FILE_LENGTH);
        if (downloadSingleTaskDto.isStart()) {
            // 将下载标识置为false
            downloadSingleTaskDto.setStart(false);
            // 清空待下载区间队列后停止下载
            downloadSingleTaskDto.getPointQueue().clear();
            // The queue is cleared before stopping so that no further segments are handed out.
            // Cleanup waits for a later pass, which takes the else branch because start is now
            // false.
            DownloadSingleServiceHandler.getInstance().stopDownload(downloadSingleTaskDto);
        } else {
            // With the no-free-disk error code, deleteDownloadFile is not called and cleanup goes
            // ahead directly. Otherwise cleanup needs deleteDownloadFile to return true. A false
            // result leaves the current status at delete, so the task is tried again on a later
            // pass.
            if (StringUtils.equals(downloadSingleTaskDto.getErrorCode(),
                DownloadCode.ERROR_NO_FREE_DISK.getDownloadCode())
                || DownloadSingleServiceHandler.getInstance().deleteDownloadFile(downloadSingleTaskDto.getTaskId())) {
                DownloadCacheHandler.remove(downloadSingleTaskDto.getTaskId());
                DownloadServiceHandler.getInstance().finalDeleteTask(downloadSingleTaskDto.getTaskId());
            }
        }
    }
}
