/*
 * Moves one download task through a fixed, ordered list of state-transition handlers. On each
 * call, every handler whose canApply accepts the task changes it in turn. The list is built once
 * in the static initializer and shared by all instances, so the order never changes while the
 * class is loaded. Handlers run one after another on the same object, so a later handler sees what
 * an earlier one changed in the same pass. For example, the delete handler runs first and may set
 * the current status to delete before the executor checks for downloading.
 */
package com.huawei.support.icslite.business.download.chain;

import com.huawei.support.icslite.business.download.chain.impl.RefreshCompletedTask;
import com.huawei.support.icslite.business.download.chain.impl.RefreshDeleteTask;
import com.huawei.support.icslite.business.download.chain.impl.RefreshDownloadDeleteTask;
import com.huawei.support.icslite.business.download.chain.impl.RefreshExecutorTask;
import com.huawei.support.icslite.business.download.chain.impl.RefreshPauseTask;
import com.huawei.support.icslite.business.download.chain.impl.RefreshRestartTask;
import com.huawei.support.icslite.business.download.chain.impl.RefreshRestoreTask;
import com.huawei.support.icslite.business.download.chain.impl.RefreshStartTask;
import com.huawei.support.icslite.business.download.chain.impl.RefreshTrashBoxTask;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主状态流转类
 *
 */
public class FilterChain {
    private static final List<RefreshChain> CHAIN_LIST;

    static {
        // Order matters: deletion first, then the segment executor, then the handlers keyed on the
        // next status, then the handlers keyed on the category.
        List<RefreshChain> refreshChains = new ArrayList<>();
        refreshChains.add(new RefreshDownloadDeleteTask());
        refreshChains.add(new RefreshExecutorTask());
        refreshChains.add(new RefreshPauseTask());
        refreshChains.add(new RefreshStartTask());
        refreshChains.add(new RefreshRestartTask());
        refreshChains.add(new RefreshRestoreTask());
        refreshChains.add(new RefreshDeleteTask());
        refreshChains.add(new RefreshCompletedTask());
        // RefreshDeleteTask and this handler both match the trash-box category, so a trash-box
        // task is handled by both, with RefreshDeleteTask first.
        refreshChains.add(new RefreshTrashBoxTask());
        CHAIN_LIST = Collections.unmodifiableList(refreshChains);
    }

    /**
     * 遍历处理主状态流转
     * @param downloadSingleTaskDto
     */
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        // The loop never exits early, so several handlers can apply to one task in a single pass.
        for (RefreshChain refreshChain : CHAIN_LIST) {
            if (refreshChain.canApply(downloadSingleTaskDto)) {
                refreshChain.refreshProcess(downloadSingleTaskDto);
            }
        }
    }
}
