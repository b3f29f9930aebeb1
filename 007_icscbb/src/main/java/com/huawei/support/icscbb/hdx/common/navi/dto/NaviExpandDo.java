/*
 * Adds to NaviBaseDo the topic an expanded document attaches to, its position relative to that
 * topic, and its priority.
 */
package com.huawei.support.icscbb.hdx.common.navi.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 扩展到主资料导航中的资料：挂接的目标topic、位置、优先级
 */
@Getter
@Setter
public class NaviExpandDo extends NaviBaseDo {
    private String targetTopicId;

    /**
     * 0：目标topic之前；1：目标topic之下；2：目标topic之后
     */
    private String targetPosition;

    private String targetPriority;
}
