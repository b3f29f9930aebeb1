package com.huawei.support.icslite.business.offlinedownload.service;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.offlinedownload.dto.OfflineDownloadUrlDto;

import java.util.List;
import java.util.Map;

/**
 * 离线下载单机接口
 */
public interface OfflineDownloadSingleService {
    /**
     * 初始化建表
     */
    void createTb();

    /**
     * 供业务模块调用的接口
     * 获取支持的总下载数
     *
     * @return 总下载数
     */
    int getSupportDownloadTasksNum();

    /**
     * 供内部接口调用
     * 获取支持的总下载数量
     *
     * @return 总下载数
     */
    int getSupportDownloadTasksNumDto();

    /**
     * 供内部接口调用
     * 更新同步的支持的下载数量信息
     *
     * @param supportDownloadTasksNum 支持下载的下载个数
     */
    void updateSupportDownloadTasksNum(String supportDownloadTasksNum);

    /**
     * 删除离线下载地址-单机
     *
     * @param paramList 待删除的参数列表
     * @return 成功删除的条数
     */
    String deleteDownloadTasks(List<String> paramList);

    /**
     * 获取提示先删除离线下载列表信息
     *
     * @return 需要提示先删除的离线下载列表信息
     */
    Map<String, List<OfflineDownloadUrlDto>> getWillDownloadUrls();

    /**
     * 初始化
     */
    void init();

    /**
     * 新增离线下载地址-单机
     *
     * @param paramList 待下载的参数列表
     * @return 成功添加的条数
     */
    Map<String, Integer> addSupportDownloadTasks(List<DownloadSingleTaskDto> paramList);
}
