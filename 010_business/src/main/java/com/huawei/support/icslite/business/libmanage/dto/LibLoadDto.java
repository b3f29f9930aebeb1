/*
 * Holds one loaded file's task id, creation time, name, path, status and progress as text, with
 * chainable setters.
 */
package com.huawei.support.icslite.business.libmanage.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 选择文件加载的单个文件状态
 *
 */
@Data
@Accessors(chain = true)
public class LibLoadDto {
    private String libLoadTaskId;

    private String createTime;

    private String fileName;

    private String path;

    private String libLoadStatus;

    private String libLoadProgress;
}
