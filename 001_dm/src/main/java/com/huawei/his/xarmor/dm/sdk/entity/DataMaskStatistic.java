/*
 * Holds one masking statistics record with Lombok @Data generating accessors, equals, hashCode and
 * toString. It carries a mask key and type, counts, IP and instance strings, and dataset, level,
 * project and operation attributes.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import java.util.concurrent.atomic.AtomicLong;

import lombok.Data;

@Data
public class DataMaskStatistic {

    private String maskKey;

    private String maskType;

    private long maskCount;

    private String version;

    private String ipString;

    private String instancePathName;

    /**
     * Defaults to the string "0", so a record whose flag is never set still carries a value
     * instead of null.
     */
    private String isAuto = "0";

    /**
     * Starts at 1 and can be incremented across threads without locking, separately from the plain
     * long maskCount.
     */
    private AtomicLong atomicCount = new AtomicLong(1);

    private String createBy;

    private String isSuccess;

    private String recordObject;

    private String recordType;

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
}
