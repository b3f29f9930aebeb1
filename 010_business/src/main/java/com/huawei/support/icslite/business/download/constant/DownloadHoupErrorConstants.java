package com.huawei.support.icslite.business.download.constant;

/**
 * 下载appHOUP相关返回值常量
 */
public interface DownloadHoupErrorConstants {
    /***
     * 未登录
     */
    String ERROR_CODE_NO_LOGIN_IN = "107";

    /**
     * 暂不允许请求
     */
    String REQUEST_NOT_ALLOWED = "400";

    /**
     * 无权限
     */
    String NO_PERMISSION = "401";

    /**
     * 受限制的请求
     */
    String REQUEST_RESTRICTED = "403";

    /**
     * 文件不存在
     */
    String FILE_NOT_FOUND = "404";

    /**
     * 下载请求 range 请求无效
     */
    String REQUEST_RANGE_ERROR = "416";

    /**
     * 服务器内部错误
     */
    String NETWORK_ERROR = "500";

    /**
     * 签发证书
     */
    String ISSUING_CERTIFICATE = "20001";

    /**
     * 签发证书失败
     */
    String ISSUE_CERTIFICATE_ERROR = "20002";

    /**
     * 删除校验文件失败
     */
    String VERIFY_FILE_DELETE_ERROR = "20003";

    /**
     * 下载校验包失败
     */
    String VERIFY_FILE_DOWNLOAD_ERROR = "20004";

    /**
     * 验签失败
     */
    String VERIFY_SIGN_ERROR = "20005";
}
