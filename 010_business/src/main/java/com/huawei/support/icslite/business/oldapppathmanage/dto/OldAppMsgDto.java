/*
 * Carries an old install path and its type key as read back from saved settings; both stay null
 * when nothing was saved.
 */
package com.huawei.support.icslite.business.oldapppathmanage.dto;

public class OldAppMsgDto {
    /**
     * 旧文档显示路径
     */
    private String oldAppPath;

    /**
     * 旧文档类型，lastIcsAppPath/lastHdxAppPath
     */
    private String oldAppType;

    public String getOldAppPath() {
        return oldAppPath;
    }

    public void setOldAppPath(String oldAppPath) {
        this.oldAppPath = oldAppPath;
    }

    public String getOldAppType() {
        return oldAppType;
    }

    public void setOldAppType(String oldAppType) {
        this.oldAppType = oldAppType;
    }
}
