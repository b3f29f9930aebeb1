/*
 * Contract for one state-transition step: canApply tests the task, and FilterChain calls
 * refreshProcess only when canApply returned true.
 */
package com.huawei.support.icslite.business.download.chain;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

/**
 * 主状态流转
 *
 */
public interface RefreshChain {
    boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto);

    void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto);
}
