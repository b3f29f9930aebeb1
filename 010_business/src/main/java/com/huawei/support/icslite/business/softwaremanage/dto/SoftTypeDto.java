package com.huawei.support.icslite.business.softwaremanage.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * 软件管理算法页-文件属性dto
 *
 */
@Getter
@Setter
@Accessors(chain = true)
public class SoftTypeDto {
    /**
     * 文件属性id
     */
    private int id;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 文件属性key
     */
    private String typeKey;

    /**
     * 文件属性value
     */
    private String typeValue;

    /**
     * 文件夹id
     */
    private int dirId;

    /**
     * 文件id
     */
    private int fileId;
}
