/*
 * Handles a restore request, which means a next status of restore, by first moving the task to the
 * downloading category. If the task holds a loading status, it is marked complete and saved
 * directly without being started. Otherwise it goes to changeToStartStatus. Because the category
 * changes first, RefreshDeleteTask, RefreshCompletedTask and RefreshTrashBoxTask, which run later
 * in the same pass, no longer match this task.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_COMPLETE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_RESTORE;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;

/**
 * 还原处理
 *
 */
public class RefreshRestoreTask implements RefreshChain {
    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        return StringUtils.equals(DOWNLOAD_STATUS_RESTORE, downloadSingleTaskDto.getNextStatus());
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 将类型转换为处理中
        downloadSingleTaskDto.setCategory(DOWNLOAD_CATEGORY_DOWNLOADING);

        // 还原后分为两种情况：存在暂存状态的项 与 其他项
        if (StringUtils.isNotBlank(downloadSingleTaskDto.getLoadingStatus())) {
            // 存在暂存状态，无需开始，直接更新状态
            downloadSingleTaskDto.setCurrentStatus(DOWNLOAD_STATUS_COMPLETE);
            // This runs after the current status is set, so the last status also becomes complete
            // rather than the status held before the restore.
            downloadSingleTaskDto.setLastStatus(downloadSingleTaskDto.getCurrentStatus());
            // Clearing the next status stops this restore request from matching again on later
            // passes.
            downloadSingleTaskDto.setNextStatus("");
            DownloadServiceHandler.getInstance()
                .updateTaskAndRecordOperate(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        } else {
            //其他项转为开始状态
            DownloadRefreshServiceHandler.getInstance().changeToStartStatus(downloadSingleTaskDto);
        }
    }
}
