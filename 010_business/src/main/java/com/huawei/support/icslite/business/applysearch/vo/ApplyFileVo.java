/*
 * Lombok-backed data holder for one file entry, with text fields for name, size, version, publish
 * time and download URL.
 */
package com.huawei.support.icslite.business.applysearch.vo;

import lombok.Data;

/**
 * Every field is a String or SignFileVo, so size and time are not checked as numbers or dates
 * here.
 */
@Data
public class ApplyFileVo {
    /**
     * fileName
     */
    private String fileName;
    /**
     * file size
     */
    private String fileSize;
    /**
     * versionName
     */
    private String versionName;
    /**
     * publishTime
     */
    private String publishTime;
    /**
     * download Url
     */
    private String downloadUrl;
    /**
     * asc
     */
    private SignFileVo asc;
    /**
     * p7s
     */
    private SignFileVo p7s;
}
