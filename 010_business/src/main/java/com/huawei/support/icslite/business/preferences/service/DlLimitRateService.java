package com.huawei.support.icslite.business.preferences.service;

/**
 *
 * 下载限速处理类
 *
 */
public interface DlLimitRateService {
    /**
     * 通过网络连接服务进行下载限速控制
     */
    void updateSpeedControlByService();

    /**
     * 判断是否打开速度下限
     */
    boolean isOpenDownloadRate();

    /**
     * 关闭下载限速（包括取消控制速度的上限和下限）
     */
    void closeDownloadRate();

    /**
     * 用于控制状态的切换，实现速度控制，用于打开限速时使用
     */
    void openDownloadRate(int flag);

    /**
     * 获取当前时刻允许下载的文件流大小
     *
     * @return int 当前时刻允许下载的下载大小，单位bytes
     */
    int getLeftBufferSize(int readLeft);

    /**
     * 获取下载限速配置（kbps）
     *
     * @return long
     */
    long getConfigRate();
}
