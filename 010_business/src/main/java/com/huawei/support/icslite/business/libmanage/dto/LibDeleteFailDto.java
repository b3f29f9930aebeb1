/*
 * Names one library that failed to be deleted, by its name and version.
 */
package com.huawei.support.icslite.business.libmanage.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 删除失败的资料
 *
 */
@Getter
@Setter
public class LibDeleteFailDto {
    private String libName;

    private String version;
}
