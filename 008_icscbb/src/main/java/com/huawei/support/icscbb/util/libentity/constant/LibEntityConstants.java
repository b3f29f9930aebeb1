/*
 * Shared constants for the content library: status labels, two internal result codes, the bounds
 * of the file package index and the labels for the outcome of a verification check. As interface
 * fields they are implicitly public, static and final, so code reads them directly.
 */
package com.huawei.support.icscbb.util.libentity.constant;

/**
 * ics-cbb类常量接口。
 *
 */
public interface LibEntityConstants {
    /**
     * "Loading"状态
     */
    String STATE_LOADING = "Loading";

    /**
     * "Task init"状态
     */
    String STATE_TASK_INIT = "Task init";

    /**
     * "Task queue"状态
     */
    String STATE_TASK_QUEUE = "Task queue";

    /**
     * "Loaded"状态
     */
    String STATE_LOADED = "Loaded";

    /**
     * "NewLoaded"状态
     */
    String STATE_NEW_LOADED = "NewLoaded";

    /**
     * "Load error"状态
     */
    String STATE_LOAD_ERROR = "Load error";

    /**
     * "Deleted"状态
     */
    String STATE_DELETED = "Deleted";

    /**
     * "Create object error"状态
     */
    String STATE_ERROR_CREATE = "Create object error";

    int STEP_INDEX = 1000;

    /**
     * 内部错误码:解析内容下载文件成功
     */
    int CONTENT_PROFILE_PARSER_SUCCESS = 21100000;

    /**
     * 内部错误码:解析内容下载文件失败
     */
    int CONTENT_PROFILE_NOT_FIND = 21100001;

    /**
     * ICS 文件包索引范围限定
     */
    int ICS_MIN_INDEX = 0;
    int ICS_MAX_INDEX = 1000;
    /**
     * None
     */
    String LIB_VERIFY_NONE = "None";
    /**
     * Success
     */
    String LIB_VERIFY_SUCCESS = "Success";
    /**
     * Failed
     */
    String LIB_VERIFY_FAILED = "Failed";
    /**
     * Undefined
     */
    String LIB_VERIFY_INI = "Undefined";
    /**
     * One more verification outcome label beside the four above it.
     */
    String LIB_VERIFY_IOEXCEPTION = "IOException";
}
