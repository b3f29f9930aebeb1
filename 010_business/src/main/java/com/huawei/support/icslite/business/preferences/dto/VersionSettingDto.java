/*
 * Plain bean of three string fields, each read and written through a hand-written getter and
 * setter with no checks.
 */
package com.huawei.support.icslite.business.preferences.dto;

/**
 * 版本设置类
 */
public class VersionSettingDto {
    private String lastAppPath;

    private String oldAppLibraryTips;

    private String lastAppType;

    /**
     * Nothing is initialised, so each getter returns null until its setter runs.
     */
    public String getLastAppPath() {
        return lastAppPath;
    }

    public void setLastAppPath(String lastAppPath) {
        this.lastAppPath = lastAppPath;
    }

    public String getOldAppLibraryTips() {
        return oldAppLibraryTips;
    }

    public void setOldAppLibraryTips(String oldAppLibraryTips) {
        this.oldAppLibraryTips = oldAppLibraryTips;
    }

    public String getLastAppType() {
        return lastAppType;
    }

    public void setLastAppType(String lastAppType) {
        this.lastAppType = lastAppType;
    }
}
