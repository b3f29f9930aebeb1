/*
 * Adds parent position, parent flag and next name to a navigation node. @EqualsAndHashCode without
 * callSuper compares only these three fields, and @AllArgsConstructor takes only them.
 */
package com.huawei.support.icslite.business.virtualfolder.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class NaviResponseDto extends NaviBaseContentDo {
    /**
     * 父节点位置
     */
    private String parentPosition;

    /**
     * 是否为父节点
     */
    private String isParent;

    /**
     * 下一节点名称
     */
    private String nextName;
}
