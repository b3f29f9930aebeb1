/*
 * Handles tasks in the trash-box category by stamping the operate time and saving the task status
 * through the single-task service. It matches the same category as RefreshDeleteTask and runs
 * after it in the chain, so a trash-box task is processed there first and recorded here.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_TRASH_BOX;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;

/**
 * 直接移入回收站的消息进行特殊处理
 *
 */
public class RefreshTrashBoxTask implements RefreshChain {
    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        return StringUtils.equals(DOWNLOAD_CATEGORY_TRASH_BOX, downloadSingleTaskDto.getCategory());
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        //更新操作时间
        downloadSingleTaskDto.setOperateTime(System.currentTimeMillis());
        // The operate time is set just above, so the saved status carries it.
        DownloadSingleServiceHandler.getInstance().updateSingleTaskStatus(downloadSingleTaskDto);
    }
}
