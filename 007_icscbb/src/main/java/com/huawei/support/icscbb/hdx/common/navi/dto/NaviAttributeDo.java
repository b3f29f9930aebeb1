/*
 * Extends NaviContentDo with neighbouring node names, a target path and two builders for
 * assembling XML text; the Lombok equals and hashCode include superclass fields.
 */
package com.huawei.support.icscbb.hdx.common.navi.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class NaviAttributeDo extends NaviContentDo {
    /**
     * 上一个接点名称
     */
    private String preName;
    /**
     * 下一个接点名称
     */
    private String nextName;
    /**
     * 目标路径
     */
    private String target;
    /**
     * 多拼接时的临时容器
     */
    private StringBuilder tempEnd;
    /**
     * 转换后的xml数据
     */
    private StringBuilder xmlContent;
}
