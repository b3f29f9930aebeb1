/*
 * Holds the flag values for whether a verify-failure file was reported or deleted, and the
 * configuration key for the failure report URL.
 */
package com.huawei.support.icslite.download.constant;

public interface DownloadVerifyReportConstants {
    /**
     * 删除文件未上报
     */
    String UN_REPORT_STATUS = "0";
    /**
     * 删除文件已上报
     */
    String REPORT_STATUS = "1";
    /**
     * 删除文件已删除
     */
    String DELETE_STATUS = "1";

    /**
     * 校验文件失败上报url的配置键
     */
    String DOWNLOAD_VERIFY_ERROR_REPORT_KEY = "icslite.download.verify.report.url";
}
