/*
 * Builder-made pair of a keyword value and its position text.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Builder;
import lombok.Data;

/**
 * 关键字位置信息，position 为 "start,end"
 */
@Data
@Builder
public class PositionEntity {
    private String position;

    private String value;
}
