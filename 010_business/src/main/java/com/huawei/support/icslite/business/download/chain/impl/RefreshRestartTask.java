/*
 * Handles a restart request. It moves the task back to the downloading category and resets the
 * sizes, times, default-name flag and loading status. It then passes the task to
 * changeToStartStatus and deletes the downloaded file by task id.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_RESTART;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;

/**
 * 单个下载的重新下载
 *
 */
public class RefreshRestartTask implements RefreshChain {
    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        return StringUtils.equals(DOWNLOAD_STATUS_RESTART, downloadSingleTaskDto.getNextStatus());
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        // With the category now downloading, RefreshDeleteTask, RefreshCompletedTask and
        // RefreshTrashBoxTask, which run later in the same pass, no longer match this task.
        downloadSingleTaskDto.setCategory(DOWNLOAD_CATEGORY_DOWNLOADING);
        //大小清空
        downloadSingleTaskDto.setDownloadSize(0L);
        downloadSingleTaskDto.setFileSize(0L);
        // 重置创建时间，清空开始下载时间、结束下载时间、下载耗时
        downloadSingleTaskDto.setCreateTime(System.currentTimeMillis());
        // The create time restarts at now, while begin, end and spend times go to 0, so timing
        // begins again from this request.
        downloadSingleTaskDto.setTaskBeginTime(0L);
        downloadSingleTaskDto.setTaskEndTime(0L);
        downloadSingleTaskDto.setSpendTime(0L);

        //默认名称标识置为否
        downloadSingleTaskDto.setIsDefaultName("0");
        // 清空暂存的状态
        downloadSingleTaskDto.setLoadingStatus("");
        // The empty loading status set just above makes a later restore take the start branch in
        // RefreshRestoreTask and lets RefreshDeleteTask stop the download.
        DownloadRefreshServiceHandler.getInstance().changeToStartStatus(downloadSingleTaskDto);
        // 删除文件
        DownloadSingleServiceHandler.getInstance().deleteDownloadFile(downloadSingleTaskDto.getTaskId());
    }
}
