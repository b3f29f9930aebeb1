/*
 * Plain data holder for one lib-load task record. Lombok @Data generates accessors, equals,
 * hashCode and toString, and every field, times and progress included, is a String.
 */
package com.huawei.support.icslite.business.libloadprocess.dto;

import lombok.Data;

@Data
public class LibLoadProcessDto {

    private String libLoadTaskId;

    private String createTime;

    private String docId;

    private String libLoadType;

    private String fileName;

    private String path;

    private String libType;

    private String libManageStatus;

    private String naviStatus;

    private String indexStatus;

    private String indexProgress;

    private String libLoadProgress;
}
