/*
 * Lombok data holder for one reported log record, tagged with strategy, application and version.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Data;

/**
 * 上报的sdk日志
 */
@Data
public class DMLogEntity {
    private String strategyId;

    private String type;

    private String path;

    private String content;

    private String appId;

    private String version;
}
