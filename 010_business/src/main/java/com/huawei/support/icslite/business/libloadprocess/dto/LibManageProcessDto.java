/*
 * Data holder for the lib-manage step of a load task, with its start, end and task-add times all
 * kept as Strings.
 */
package com.huawei.support.icslite.business.libloadprocess.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class LibManageProcessDto {
    private String libLoadTaskId;

    private String createTime;

    private String docId;

    private String libLoadType;

    private String fileName;

    private String path;
    private String libType;
    private String libManageStartTime;
    private String libManageStatus;

    private String libManageEndTime;

    private String naviTaskAddTime;

    private String indexTaskAddTime;

}
