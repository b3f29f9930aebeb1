package com.huawei.support.icslite.business.offlinedownload.constant;

/**
 * 离线下载单机常量
 */
public interface OfflineDownloadSingleConstants {

    /**
     * OfflineDownloadCountData表
     */
    String OFFLINE_DOWNLOAD_COUNT_KEY = "OfflineDownloadCountData";
    /**
     * OfflineDownloadListData表
     */
    String OFFLINE_DOWNLOAD_LIST_KEY = "OfflineDownloadListData";

    /**
     * Offline_Download_Business
     */
    String OFFLINE_DOWNLOAD_BUSINESS = "offlineDownloadBusiness";

    //网络接口
    /**
     * 网络接口请求参数
     */
    String NETWORK_DATA_JSON = "dataJson";

    /**
     * 网络接口返回值
     */
    String DATA = "data";
    /**
     * 网络接口返回值
     */
    String NETWORK_CODE = "code";
    //网络code :-1
    /**
     * String形式code
     */
    String NETWORK_CODE_FAIL = "-1";

    /**
     * 认证失败 code
     */
    String NETWORK_CODE_NO_PERMISSION = "-3";

    //离线下载网络接口
    /**
     * 离线下载网络开关-关
     */

    int NETWORK_STATUS_CLOSED = 0;

    /**
     * 删除成功rpc接口返回值
     */
    String SUCCESS_DELETE_RESULT_CODE = "0";

    /**
     * 删除失败rpc接口返回值
     */
    String FAIL_DELETE_RESULT_CODE = "1";

    /**
     * 最大查询条数
     */
    int QUERY_MAX_COUNT = 1500;

    /**
     * 单次查询条数
     */
    int QUERY_PAGE_SIZE = 500;

    /**
     * 分布式锁最大等待时间
     */
    int MAX_WAIT_TIME = 10;

    /**
     * UniPortal 权限单位信息
     */
    /**
     * login
     */
    String UNIPORTAL_AUTHORIZATION_LOGIN = "login";

    /**
     * icslite-business-service-offlinedownload
     */
    String MODULE_NAME = "icslite-business-service-offlinedownload";

    /**
     * 删除
     */
    String DELETE_OPERATION_TYPE = "delete";

    /**
     * 查询
     */
    String QUERY_OPERATION_TYPE = "query";

    /**
     * 更新模式
     */
    String UPDATE_OPERATION_TYPE = "update";

    /**
     * 零个记录
     */
    int ZERO_NUM = 0;

    /**
     * 成功个数
     */
    String SUCCESS_NUM = "successNum";

    /**
     * 失败个数
     */
    String FAIL_NUM = "failNum";

    /**
     * 下载业务
     */
    String DOWNLOAD_BUSINESS = "download";

    /**
     * 下载列表最大条数
     */
    int DOWNLOAD_LIST_MAX = 1000;
}
