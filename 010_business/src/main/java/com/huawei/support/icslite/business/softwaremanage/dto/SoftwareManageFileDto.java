package com.huawei.support.icslite.business.softwaremanage.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 软件管理算法页-软件文件dto
 *
 */
@Getter
@Setter
public class SoftwareManageFileDto {
    /**
     * 软件id
     */
    private int id;

    /**
     * 文件夹id
     */
    private int dirId;

    /**
     * 软件名称
     */
    private String name;

    /**
     * 路径
     */
    private String path;

    /**
     * 验签状态
     */
    private String status;
}
