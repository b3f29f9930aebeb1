/*
 * Enumerates the results a download can end with, each pairing a string code with an English
 * message that callers read through the two getters. SUCCESS is "1", and every other constant
 * carries a negative string code, from "-1" up to "-31" in declaration order.
 */
package com.huawei.support.icslite.download.attr;

public enum DownloadCode {

    SUCCESS("1", "download success"),
    ERROR("-1", "download error"),
    REPEAT("-2", "The download url is repeat"),
    ERROR_NETWORK_CLOSED("-3", "Network status is closed."),
    ERROR_PARAM_ILLEGAL("-4", "download param is status illegal."),
    ERROR_CONNECT_FAILED("-5", "Failed to connect to the server."),
    ERROR_DATA_FAILED("-6", "Incorrect data sent back by the server"),
    ERROR_NO_PERMISSION("-7", "No permission"),
    ERROR_ILLEGAL_URL("-8", "illegal url"),
    ERROR_NO_FREE_DISK("-9", "Insufficient disk space"),
    ERROR_FILE_IS_DIRECTORY("-10", "Download file is directory"),
    ERROR_FILE_NOT_EXISTS("-11", "Download file is not exists"),
    ERROR_FILE_CREATE_FAILED("-12", "Download file create failed"),
    ERROR_DOWNLOAD_LIMIT_EXCEEDED("-13", "Download Frequent Download"),
    ERROR_NO_LOGIN_IN("-14", "Download but no login in"),
    // 下载完成后，对文件的校验
    ERROR_FILE_VALIDATE_FAILED("-15", "Download file validate failed"),
    NOT_SINGED_LICENSE("-16", "Download not singed user license"),
    NOT_PASSED_APPLICATION("-17", "Download not passed application"),
    NETWORK_ERROR_OR_PROXY_ERROR("-18", "Download error network error or proxy error"),


    ERROR_DELETE_VERIFY_FILE("-19", "Delete history verify file error"),
    DOWNLOAD_VERIFY_FILE_FAILED("-20", "Download verify file error"),
    ERROR_FILE_VERIFY_FAILED("-21", "After download file verify sign error"),
    ISSUING_CERTIFICATE("-22", "Issuing certificate, need retry"),
    CERTIFICATE_ERROR("-23", "Get Certificate has error"),
    /**
     * The HOUP_ entries reuse the messages of ERROR_NO_PERMISSION, ERROR, ERROR_FILE_NOT_EXISTS
     * and ERROR_DATA_FAILED under their own codes, so a message alone cannot tell which constant
     * produced it; compare codes instead.
     */
    HOUP_ERROR_NO_PERMISSION("-25", "No permission"),
    HOUP_ERROR("-26", "download error"),
    HOUP_ERROR_FILE_NOT_EXISTS("-27", "Download file is not exists"),
    HOUP_ERROR_DATA_FAILED("-28", "Incorrect data sent back by the server"),
    EASY_GET_PARAM_ERROR("-29", "Easy get param error"),
    /**
     * 用户权限过期
     */
    ERROR_PERMISSION_EXPIRED("-30", "User permission have expired"),
    DOWNLOAD_URL_ERROR("-31", "download url error");

    /**
     * Codes are held as strings, so callers must compare them with equals rather than by numeric
     * value.
     */
    private final String code;

    private final String msg;

    DownloadCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Returns the string code, for example "-9" for ERROR_NO_FREE_DISK.
     */
    public String getDownloadCode() {
        return code;
    }

    public String getDownloadMsg() {
        return msg;
    }
}
