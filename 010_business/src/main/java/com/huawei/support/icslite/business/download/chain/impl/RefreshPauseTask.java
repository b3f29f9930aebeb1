/*
 * Handles a pause request, which means a next status of pause. The current status is kept as the
 * last status, pause becomes the current status, and the next status is cleared. The start flag is
 * then cleared, spend time is counted, the download is stopped, and the task is written to the
 * database through updateTaskAndRecordOperate.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_PAUSE;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;

/**
 * 暂停处理
 *
 */
public class RefreshPauseTask implements RefreshChain {
    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        return StringUtils.equals(DOWNLOAD_STATUS_PAUSE, downloadSingleTaskDto.getNextStatus());
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        //更新当前状态为暂停
        downloadSingleTaskDto.setLastStatus(downloadSingleTaskDto.getCurrentStatus());
        // Set after the last status is copied; the reverse order would record pause as the last
        // status.
        downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_PAUSE);
        // With the next status cleared, canApply fails on later passes, so each pause request is
        // handled once. In the same pass, RefreshStartTask, which checks for a next status of
        // downloading, no longer matches.
        downloadSingleTaskDto.setNextStatus("");

        //暂停
        downloadSingleTaskDto.setStart(false);
        DownloadRefreshServiceHandler.getInstance().countSpendTime(downloadSingleTaskDto);
        DownloadSingleServiceHandler.getInstance().stopDownload(downloadSingleTaskDto);
        // 将状态信息更新到数据库
        DownloadServiceHandler.getInstance()
            .updateTaskAndRecordOperate(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
    }
}
