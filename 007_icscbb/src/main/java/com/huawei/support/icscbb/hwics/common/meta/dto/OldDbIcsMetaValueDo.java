/*
 * Adds product version, resource library version and name and language to a metadata value. Lombok
 * generates the accessors.
 */
package com.huawei.support.icscbb.hwics.common.meta.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * MetaValue实体类
 */
@Getter
@Setter
public class OldDbIcsMetaValueDo extends IcsMetaValueDo {
    private String productVersion = "";

    private String resourceLibVersion = "";

    private String resourceLibName = "";

    private String language = "";
}
