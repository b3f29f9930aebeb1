package com.huawei.support.icslite.business.onlinelib.dto;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.Data;

/**
 * 
 * 文档离线信息DTO，
 * 
 */
@Data
public class DocOfflineInfoDto {
    /**
     * 文档id
     */
    private String docId;
    /**
     * 文档是否离线：true离线，false在线
     */
    @JSONField(name = "isOffline")
    private boolean offline;

}
