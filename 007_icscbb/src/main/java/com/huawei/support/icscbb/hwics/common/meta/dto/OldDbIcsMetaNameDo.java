/*
 * Adds product version, resource library name and version and language to a metadata item. Lombok
 * generates the accessors.
 */
package com.huawei.support.icscbb.hwics.common.meta.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * meta_name实体类
 */
@Getter
@Setter
public class OldDbIcsMetaNameDo extends IcsMetaNameDo {
    private String productVersion = "";

    private String resourceLibName = "";

    private String resourceLibVersion = "";

    private String language = "";
}
