/*
 * Collects the string constants used to label operation log records: result words, digit status
 * codes, lowercase HTTP operation types, uppercase operation names and a length limit for log
 * strings. As interface fields they are all implicitly public static final.
 */
package com.huawei.support.icscbb.log.common.constant;

/**
 * Description: 存放操作日志常量相关定义
 */
public interface OperationLogConstants {

    //SUCCESS
    String SUCCESS = "SUCCESS";

    //FAIL
    String FAIL = "FAIL";

    //use by operation_log operationstatus

    String STATUS_SUCCESS = "0";
    /**
     * Status codes are digit strings, "0" for success and "1" for failure, kept apart from the
     * SUCCESS and FAIL words above.
     */
    String STATUS_FAIL = "1";

    //http 操作类型，新增，删除，更新
    String OPERATION_TYPE_ADD = "add";
    /**
     * These HTTP operation types are lowercase, unlike the uppercase OPERATION_ names that follow.
     */
    String OPERATION_TYPE_DELETE = "delete";
    String OPERATION_TYPE_UPDATE = "update";

    //DELETE
    String OPERATION_DELETE = "DELETE";

    //SAVE
    String OPERATION_SAVE = "SAVE";

    //INIT
    String OPERATION_INIT = "INIT";

    //INSERT
    String OPERATION_INSERT = "INSERT";

    //SELECT
    String OPERATION_SELECT = "SELECT";

    //UPDATE
    String OPERATION_UPDATE = "UPDATE";

    //AGREE
    String OPERATION_AGREE = "AGREE";

    //DISAGREE
    String OPERATION_DISAGREE = "DISAGREE";

    //CREATE
    String OPERATION_CREATE = "CREATE";

    //EXIT
    String OPERATION_EXIT = "EXIT";

    //ROLLBACK
    String OPERATION_ROLLBACK = "ROLLBACK";

    //UPGRADE
    String OPERATION_UPGRADE = "UPGRADE";

    //STARTUP
    String OPERATION_STARTUP = "STARTUP";

    //OPENED
    String OPERATION_OPENED = "OPENED";

    //CLOSED
    String OPERATION_CLOSED = "CLOSED";

    //FILE_DOWNLOAD_DIR_CHANGER
    String OPERATION_DOWNLOAD_DIR_CHANGER = "DOWNLOAD-DIR-CHANGED";

    String OPERATION_AUTHORIZATION = "AUTHORIZATION";

    /*
     * 操作日志字符串的最大长度
     */
    int LOG_STR_MAX_LENGTH = 100000;

}
