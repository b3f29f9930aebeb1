/*
 * Holds one candidate old-document directory, which the handler HTML-attribute-encodes before
 * returning it.
 */
package com.huawei.support.icslite.business.oldapppathmanage.dto;

/**
 * 支持的旧文档路径
 *
 */
public class OldAppPathDto {
    /**
     * 旧文档显示路径
     */
    private String oldAppPath;

    public String getOldAppPath() {
        return oldAppPath;
    }

    public void setOldAppPath(String oldAppPath) {
        this.oldAppPath = oldAppPath;
    }
}
