package com.huawei.support.icslite.business.download.service;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

import java.util.List;

/**
 * DownloadInfoService
 * 下载列表查询service
 *
 */
public interface DownloadInfoService {
    /**
     * 获取等待中列表
     * @return 下载等待任务
     */
    List<DownloadSingleTaskDto> getWait();

    /**
     * 获取下载中列表
     * @return 下载中任务
     */
    List<DownloadSingleTaskDto> getDownloading();

    /**
     * 获取加载中任务列表
     * @return 加载中任务列表
     */
    List<DownloadSingleTaskDto> getLoadingDtoList();

    /**
     * 获取下载中列表数量
     * @return 下载中数量
     */
    int getDownloadingListCount();

    /**
     * 获取下载中列表数量
     * @return 下载中数量
     */
    int getDownloadingListCount(String startTime, String endTime);

    /**
     * 获取已完成列表数量
     * @return 已完成数量
     */
    int getCompletedListCount(String startTime, String endTime);

    /**
     * 获取回收站列表数量
     * @return 回收站数量
     */
    int getTrashBoxListCount();

    /**
     * 获取下载中列表
     * @return 下载中任务
     */
    List<DownloadSingleTaskDto> getDownloadingList(int pageNo, int pageSize, String startTime, String endTime);

    /**
     * 获取下载中列表（不分页）
     * @return 下载中任务
     */
    List<DownloadSingleTaskDto> getDownloadingList();

    /**
     * 获取下载完毕列表
     * @return 下载完毕任务
     */
    List<DownloadSingleTaskDto> getCompletedList(int pageNo, int pageSize, String startTime, String endTime);

    /**
     * 获取回收站列表
     * @return 回收站任务
     */
    List<DownloadSingleTaskDto> getTrashBoxList(int pageNo, int pageSize);

    /**
     * 获取回收站列表
     * @return 回收站任务
     */
    List<DownloadSingleTaskDto> getTrashBoxList();

    /**
     * 获取所有列表
     * @return 所有列表任务
     */
    List<DownloadSingleTaskDto> getAllList();

    /**
     * 获得等待中任务数
     * @return 等待任务数
     */
    int getWaitCount();

    /**
     * 获得加载中任务数
     * @return 加载中任务数
     */
    int getLoadingCount();

    /**
     * 下载中校验数量
     * @return 校验中任务数
     */
    int getVerifyingCount();

    /**
     * 获得下载删除中任务数
     * @return 删除中任务数
     */
    int getDeletingCount();

    /**
     * 获得下载中任务数
     * @return 下载中任务数
     */
    int getDownloadingCount();

    /**
     * 签名校验中任务数
     * @return 签名校验中任务数
     */
    int getSignVerifyingCount();

    /**
     * 获得下载中总下载速率 （B/秒）
     * @return 下载中总下载速率
     */
    long getSecondBytes();
}
