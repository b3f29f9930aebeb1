package com.huawei.support.icslite.download.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 注释: 存储目录
 *
 */
@Getter
@Setter
public class SoftwareManageDirDo {
    /**
     * 自增ID
     */
    private int id;

    /**
     * 目录名称
     */
    private String name;

    /**
     * 目录数量,可以验证的补丁的数量
     */
    private int times;

    /**
     * 目录路径
     */
    private String path;

    /**
     * 文件创建时间
     */
    private String createTime;
}
