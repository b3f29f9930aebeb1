/*
 * String error codes "4000" to "4004" for failed exports and uploads: missing file, mismatched
 * type, oversize file, bad content, or too many topics.
 */
package com.huawei.support.icslite.business.docexport.constant;

public interface ExportErrCodeConstants {

    /**
     * 文件不存在，导出失败的提示错误码
     */
    String FILE_NOT_EXIST = "4000";
    /**
     * 上传文件类型与请求文件类型不一致的错误码
     */
    String FILE_TYPE_NOT_MATCH_CODE = "4001";
    /**
     * 上传文件大小超过限制的错误码
     */
    String MAX_FILE_LENGTH_CODE = "4002";
    /**
     * 上传文件内容错误码
     */
    String FILE_CONTENT_ERROR_CODE = "4003";


    /**
     * 上传文件主题个数超过限制的错误码
     */
    String MAX_TOPIC_ERROR_CODE = "4004";

}
