/*
 * Holds the string values shared by download management: task statuses, history categories,
 * file-name modes, task sources, and load and signature-verify states, plus a module name and two
 * query markers. Several groups reuse the same strings, so a value only has meaning together with
 * the field it is stored in.
 */
package com.huawei.support.icslite.download.constant;

/**
 * For example "1" is at once DOWNLOAD_STATUS_DOWNLOADING, DOWNLOAD_CATEGORY_DOWNLOADING,
 * DOWNLOAD_NAME_REAL, DOWNLOAD_TASK_WINDOW and DOWNLOAD_LOAD_LOADING. The load and verify
 * constants do not clash with each other: "0", "1", "2", "-1", "3", "4" and "-5" are all distinct.
 * NOT_EXIST_PAGE_PARAM (-1) is the marker that DownloadDaoHandler.getCompletedList checks before
 * applying paging.
 */
public interface DownloadManageConstants {
    /**
     * 下载管理暂停下载状态
     */
    String DOWNLOAD_STATUS_PAUSE = "0";
    /**
     * 下载管理下载中状态
     */
    String DOWNLOAD_STATUS_DOWNLOADING = "1";
    /**
     * 下载管理等待下载状态
     */
    String DOWNLOAD_STATUS_WAITING = "2";
    /**
     * 下载管理下载已完成状态
     */
    String DOWNLOAD_STATUS_COMPLETE = "3";
    /**
     * 下载管理下载失败还原状态
     */
    String DOWNLOAD_STATUS_RESTORE = "4";
    /**
     * 下载管理重新下载状态
     */
    String DOWNLOAD_STATUS_RESTART = "5";
    /**
     * 下载管理下载信息加载中
     */
    String DOWNLOAD_STATUS_TOLOADING = "6";
    /**
     * 下载管理文件校验状态
     */
    String DOWNLOAD_STATUS_VALIDATE = "7";

    /**
     * 下载管理删除状态
     */
    String DOWNLOAD_STATUS_DELETE = "8";

    /**
     * 下载管理签名校验状态
     */
    String DOWNLOAD_STATUS_VERIFY = "9";

    /**
     * 下载管理正在下载历史
     */
    String DOWNLOAD_CATEGORY_DOWNLOADING = "1";

    /**
     * 下载管理下载完成历史
     */
    String DOWNLOAD_CATEGORY_COMPLETED = "2";

    /**
     * 下载管理回收站历史
     */
    String DOWNLOAD_CATEGORY_TRASH_BOX = "3";

    /**
     * 下载管理默认文件名
     */
    String DOWNLOAD_NAME_DEFAULT = "0";

    /**
     * 下载管理真实文件名
     */
    String DOWNLOAD_NAME_REAL = "1";

    /**
     * 下载管理窗口弹出下载任务
     */
    String DOWNLOAD_TASK_WINDOW = "1";

    /**
     * 下载管理在线更新下载任务
     */
    String DOWNLOAD_TASK_ONLINE = "2";

    /**
     * 下载管理升级更新下载任务
     */
    String DOWNLOAD_TASK_UPGRADE = "3";

    /**
     * 下载管理离线更新下载任务
     */
    String DOWNLOAD_TASK_OFFLINE = "4";

    /**
     * 下载管理组件下载任务
     */
    String DOWNLOAD_TASK_SOFT = "5";

    /**
     * 下载管理其他下载任务
     */
    String DOWNLOAD_TASK_OTHER = "7";

    /**
     * 下载管理等待下载状态
     */
    String DOWNLOAD_LOAD_WAITING = "0";

    /**
     * 下载管理下载中状态
     */
    String DOWNLOAD_LOAD_LOADING = "1";

    /**
     * 下载管理签名校验已完成
     */
    String DOWNLOAD_VERIFY_VERIFIED = "4";

    /**
     * 下载管理下载成功状态
     */
    String DOWNLOAD_LOAD_SUCCESS = "2";

    /**
     * 下载管理下载失败状态
     */
    String DOWNLOAD_LOAD_FAILED = "-1";

    /**
     * 下载管理签名校验正在进行
     */
    String DOWNLOAD_VERIFY_VERIFYING = "3";

    /**
     * 下载管理签名校验失败
     */
    String DOWNLOAD_VERIFY_FAILED = "-5";

    /**
     * 模块
     */
    String MODULE = "icslite-download";
    /**
     * 页数值不存在
     */
    int NOT_EXIST_PAGE_PARAM = -1;
    /**
     * 全量接口
     */
    String OPERATE_ALL_TYPE = "1";

}
