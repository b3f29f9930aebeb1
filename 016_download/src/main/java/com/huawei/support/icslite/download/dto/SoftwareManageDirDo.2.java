package com.huawei.support.icslite.download.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates public getters and setters for every field.
 */
@Getter
@Setter
public class SoftwareManageDirDo {
    private int id;

    private String name;

    private int times;
    private String path;

    private String createTime;

}
