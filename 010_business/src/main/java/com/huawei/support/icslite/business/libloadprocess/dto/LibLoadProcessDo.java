/*
 * Holds one library-load record for a document, keeping the start time, status and end time of the
 * lib manage, navi and index stages as strings; Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.huawei.support.icslite.business.libloadprocess.dto;

import lombok.Data;

@Data
public class LibLoadProcessDo {
    /**
     * Primitive int, so an unset id reads as 0 rather than null.
     */
    private int id;
    private String libLoadTaskId;
    private String createTime;
    private String docId;
    private String libLoadType;
    private String fileName;
    private String path;
    private String libType;
    private String libManageStartTime;
    private String libManageStatus;
    private String libManageEndTime;
    private String naviTaskAddTime;
    private String indexTaskAddTime;
    private String naviStartTime;
    private String naviStatus;
    private String naviEndTime;
    private String indexStartTime;
    private String indexStatus;
    private String indexProgress;
    private String indexEndTime;
    private String libLoadProgress;
    private String reserveFiled1;
    private String reserveFiled2;
    private String reserveFiled3;
}
