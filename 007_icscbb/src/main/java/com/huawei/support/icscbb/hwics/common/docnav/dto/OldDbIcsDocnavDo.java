/*
 * Navigation record plus product version, resource library name and version, and language, each
 * defaulting to an empty string.
 */
package com.huawei.support.icscbb.hwics.common.docnav.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 描述: docnav扩展表Do.
 *
 */
@Getter
@Setter
public class OldDbIcsDocnavDo extends IcsDocnavDo {
    private String productVersion = "";
    private String resourceLibName = "";
    private String resourceLibVersion = "";
    private String language = "";
}
