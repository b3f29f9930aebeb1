package com.huawei.support.icslite.business.download.constant;

/**
 * 下载任务错误码
 */
public interface DownloadErrorConstants {
    /**
     * 未登录
     */
    String ERROR_CODE_NO_LOGIN_IN = "10002";

    /**
     * 软件未部署
     */
    String ERROR_CODE_NOT_DEPLOY = "10003";

    /**
     * 下载对象不存在
     */
    String ERROR_CODE_NOT_EXISTS = "10005";

    /**
     * 频繁操作
     */
    String ERROR_CODE_FREQUENT_DOWNLOAD = "10009";

    /**
     * license未签署
     */
    String NOT_SINGED_LICENSE = "10010";

    /**
     * 未通过审核
     */
    String NOT_PASSED_APPLICATION = "10011";

    /**
     * 失败的初始大小
     */
    int ERROR_INIT_SIZE = 2;

    /**
     * 错误码下标
     */
    int LITE_ERROR_CODE_INDEX = 0;

    /**
     * 错误信息下标
     */
    int LITE_ERROR_MESSAGE_INDEX = 1;
}
