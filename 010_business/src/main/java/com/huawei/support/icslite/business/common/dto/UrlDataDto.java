/*
 * Wraps a single main URL that is set only in the constructor, with no setter.
 */
package com.huawei.support.icslite.business.common.dto;

/**
 * 联网查询的dto对象
 */
public class UrlDataDto {
    private String mainUrl;

    public UrlDataDto(String mainurl) {
        this.mainUrl = mainurl;
    }

    public String getMainUrl() {
        return mainUrl;
    }
}
