/*
 * Getter/setter bean with the library id and version, resource type, document id, issue date and
 * language of an offline library query.
 */
package com.huawei.support.icslite.business.onlinelib.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Offline Lib Query Request
 *
 */
@Getter
@Setter
public class OfflineQueryDto {
    private String libId;
    private String libVer;
    private String resType;
    private String docId;
    private String issueDate;
    private String lang;
}
