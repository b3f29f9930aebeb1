package com.huawei.support.icslite.business.download.service;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

/**
 * DownloadRefreshService
 *
 */
public interface DownloadRefreshService {

    /**
     * 更新下载中缓存数据
     */
    void refreshDownloadingData();

    /**
     * 尝试刷新开始下载数据
     */
    void refreshStartDownload();

    /**
     * 刷新等待中任务缓存 到下载中缓存
     * @param nCount nCount
     */
    void refreshWaitData(int nCount);

    /**
     * 统计花费时间
     *
     * @param curTask curTask
     */
    void countSpendTime(DownloadSingleTaskDto curTask);

    /**
     * 将下载任务状态转为下载中
     * @param singleDownloadTask 单下载任务
     */
    void changeToStartStatus(DownloadSingleTaskDto singleDownloadTask);

    /**
     * 更新至完成状态
     * @param singleTaskStatusDto singleTaskStatusDto
     */
    void changeToCompleteStatus(DownloadSingleTaskDto singleTaskStatusDto);
}
