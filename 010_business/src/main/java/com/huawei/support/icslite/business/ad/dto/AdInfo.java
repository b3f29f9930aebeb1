/*
 * Data holder for one announcement or ad record: resource, forward and announcement URLs,
 * announcement text, background color, and a version string.
 */
package com.huawei.support.icslite.business.ad.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AdInfo {
    /**
     * 公告url
     */
    private String resourceUrl;

    /**
     * 跳转url
     */
    private String forwardUrl;

    /**
     * 升级预留版本号
     */
    private String version;

    /**
     * 公告栏信息
     */
    private String announcementText;

    /**
     * 跳转url
     */
    private String announcementUrl;

    /**
     * 背景色
     */
    private String backgroundColor;
}
