/*
 * Extends the ICS content item with product version, library name, language and library version
 * strings, each defaulting to empty.
 */
package com.huawei.support.icscbb.hwics.common.content.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 旧库中的ICS内容数据
 */
@Getter
@Setter
public class OldDbIcsContentDo extends IcsContentDo {
    private String productVersion = "";
    private String resourceLibName = "";
    private String language = "";
    private String resourceLibVersion = "";
}
