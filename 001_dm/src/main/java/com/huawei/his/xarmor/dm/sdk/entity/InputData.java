/*
 * Builder-made text segment; PreProcessService builds it with an exclusive endIndex.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Builder;
import lombok.Data;

/**
 * 待识别文本的一段：在原文中的起止位置和内容
 */
@Data
@Builder
public class InputData {
    private int startIndex;

    private int endIndex;

    private String text;
}
