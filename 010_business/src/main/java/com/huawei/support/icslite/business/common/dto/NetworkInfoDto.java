/*
 * Maps one entry of an online query's JSON reply. fastjson2 @JSONField names bind JSON keys to
 * differently named fields, so packageSize fills size, place fills filePath and onlineUrl fills
 * browseUrl.
 */
package com.huawei.support.icslite.business.common.dto;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.Getter;
import lombok.Setter;

/**
 * 联网查询返回信息反序列化的数据模型
 */
@Getter
@Setter
public class NetworkInfoDto {
    private String productName;

    private String productVersion;

    /**
     * JSON key projectId fills the lower-case field projectid, so the Lombok getter is
     * getProjectid.
     */
    @JSONField(name = "projectId")
    private String projectid;

    private String libName;

    private String libVersion;

    private String lang;

    @JSONField(name = "packageSize")
    private String size;

    private String issueDate;

    @JSONField(name = "docDownloadUrl")
    private String downloadUrl;

    @JSONField(name = "place")
    private String filePath;

    @JSONField(name = "onlineUrl")
    private String browseUrl;

    private String updateType;

    private String libId;

    private String existence;

    private String onlineVersion;

    private String localVersion;
}
