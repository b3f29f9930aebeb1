/*
 * Mutable record of one offline download task: its task id, target file name and download URL. The
 * no-argument constructor leaves all three null until they are set through the plain accessors.
 */
package com.huawei.support.icslite.offlinedownload.dto;

public class OfflineDownloadUrlDo {
    private String taskId;
    private String fileName;
    private String downloadUrl;

    public OfflineDownloadUrlDo() {
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void setTaskId(final String taskId) {
        this.taskId = taskId;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
