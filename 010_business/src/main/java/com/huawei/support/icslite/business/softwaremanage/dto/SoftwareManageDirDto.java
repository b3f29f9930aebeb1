package com.huawei.support.icslite.business.softwaremanage.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 软件管理算法页-软件文件夹dto
 *
 */
@Getter
@Setter
public class SoftwareManageDirDto {
    /**
     * 文件夹id
     */
    private int id;

    /**
     * 文件夹名称
     */
    private String name;

    /**
     * 次数
     */
    private int times;

    /**
     * 文件夹路径
     */
    private String path;

    /**
     * 创建时间
     */
    private String createTime;
}
