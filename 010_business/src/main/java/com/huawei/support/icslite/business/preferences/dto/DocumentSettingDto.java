/*
 * Pairs a setting id with a library path; DocumentSettingDaoHandler passes it whole to the parser
 * on save.
 */
package com.huawei.support.icslite.business.preferences.dto;

/**
 * 文档设置类
 */
public class DocumentSettingDto {
    private String id;

    private String libPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLibPath() {
        return libPath;
    }

    public void setLibPath(String libPath) {
        this.libPath = libPath;
    }
}
