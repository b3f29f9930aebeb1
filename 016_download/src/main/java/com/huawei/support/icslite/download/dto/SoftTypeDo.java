/*
 * Lombok getter/setter holder tying a task's software type key and value to directory and file
 * ids.
 */
package com.huawei.support.icslite.download.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 注释:软件类型
 *
 */
@Getter
@Setter
public class SoftTypeDo {
    private int id;

    private String taskId;

    private String typeKey;

    private String typeValue;

    private int dirId;

    private int fileId;
}
