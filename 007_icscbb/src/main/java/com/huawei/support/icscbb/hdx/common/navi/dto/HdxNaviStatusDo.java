/*
 * Navigation status record extending the base document identifiers with library type, language,
 * expansion column, status and creation time, with Lombok accessors.
 */
package com.huawei.support.icscbb.hdx.common.navi.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class HdxNaviStatusDo extends NaviBaseDo {
    private String libType;
    /**
     * 语言
     */
    private String lang;
    /**
     * 功能扩展列
     */
    private String expandList;
    private String status;
    /**
     * 创建时间
     */
    private String ctime;

}
