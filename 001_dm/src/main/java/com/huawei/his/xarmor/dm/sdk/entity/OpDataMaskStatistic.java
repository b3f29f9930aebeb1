/*
 * Holds one statistic record, with dataset descriptors plus record, host, instance and count
 * fields. Lombok @Data generates its getters, setters, equals, hashCode and toString.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

@Data
public class OpDataMaskStatistic {
    private String recordObject;
    private String recordType;
    private long count;
    private String version;
    private String ipString;
    private String instancePathName;
    /**
     * Each new instance starts with the string "0" here, not null.
     */
    private String isAuto = "0";
    private String subscriberId;
    private String datasetId;
    private String datasetName;
    private String datasetOwner;
    private String datasetType;
    private String securityLevel;
    private String privacyLevel;
    private String dataSource;
    private String projectId;
    private String operateType;
    private String type;
    /**
     * Starts at 1 for each instance and is kept apart from the plain count field. AtomicLong
     * allows atomic increments.
     */
    private AtomicLong atomicCount = new AtomicLong(1);
}
