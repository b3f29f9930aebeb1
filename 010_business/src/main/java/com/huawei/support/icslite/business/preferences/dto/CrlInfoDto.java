/*
 * Hand-written bean carrying a subset of CrlConfigDo's fields: download URL, modify date, path and
 * auto-upgrade, without version or update status.
 */
package com.huawei.support.icslite.business.preferences.dto;

public class CrlInfoDto {
    private String downloadUrl;
    private String lastModifyDate;
    private String path;
    /**
     * Held as a string like every field here; this class neither parses nor checks its value.
     */
    private String autoUpgrade;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(String lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAutoUpgrade() {
        return autoUpgrade;
    }

    public void setAutoUpgrade(String autoUpgrade) {
        this.autoUpgrade = autoUpgrade;
    }
}
