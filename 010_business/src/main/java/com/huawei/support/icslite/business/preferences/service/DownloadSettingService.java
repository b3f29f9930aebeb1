package com.huawei.support.icslite.business.preferences.service;

import com.huawei.support.icslite.business.preferences.dto.DownloadSettingDto;

/**
 * 下载设置
 *
 *
 */
public interface DownloadSettingService {

    /**
     * 获取下载设置数据
     *
     * @return DownloadSettingDto
     */
    DownloadSettingDto getDlConfig();

    /**
     * 获取设置的速度
     *
     * @return long
     */
    long getConfigRate();

    /**
     * 是否打开下载速度控制
     *
     * @return boolean
     */
    boolean isOpenDownloadRate();

    /**
     * 关闭下载速度控制
     */
    void closeDownloadRate();

    /**
     * 打开下载速度控制
     *
     * @param rate 下载速度（KB/s）
     */
    void openDownloadRate(int rate);

    /**
     * 获取当前窗口剩余的缓冲器大小
     *
     * @param bufferSize 缓冲器大小
     * @return 返回当前窗口剩余的缓冲器大小
     */
    int getLeftBufferSize(int bufferSize);

}
