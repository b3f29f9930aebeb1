/*
 * Lombok generates a getter and setter for every field; the fields pair a source topic's text,
 * url, docId and position with target counterparts, plus diff, type, status and id values.
 */
package com.huawei.support.icslite.business.libcompare.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class LibCompareDto {
    private String txt;
    private String url;
    private String topicDocId;
    private String position;

    private String targetTopicDocId;
    private String targetPosition;
    private String targetUrl;
    private String targetTxt;

    private String diffNums;
    private String diffSurface;
    private String type;
    private String status;
    private String pid;
    private String id;
    private String pPosition;
    private String pTargetPosition;
}
