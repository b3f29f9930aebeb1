/*
 * Carries the nine dataset descriptors that the statistic record also holds. Instances are made
 * through the Lombok builder, and @Data adds getters, setters, equals and hashCode.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@ToString
@Data
@Builder
public class SensitiveDataEntity {
    private String subscriberId;
    private String datasetId;
    private String datasetName;
    private String datasetOwner;
    private String datasetType;
    private String securityLevel;
    private String privacyLevel;
    private String dataSource;
    private String type;
}
