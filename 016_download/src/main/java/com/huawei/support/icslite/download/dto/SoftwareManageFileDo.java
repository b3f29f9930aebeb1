/*
 * Lombok data holder for a file waiting to be verified; its setters return the object itself, so
 * calls can be chained.
 */
package com.huawei.support.icslite.download.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 注释:待验证的文件
 *
 */
@Getter
@Setter
@Accessors(chain = true)
public class SoftwareManageFileDo {
    private int id;
    private int dirId;
    private String path;
    private String name;
    private String verifyTime;
    private int status;
    /**
     * Starts as an empty string rather than null until a setter changes it.
     */
    private String typeValue = "";
}
