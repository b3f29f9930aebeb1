/*
 * Data holder for a navi step's status, start and end times and progress. Its setters return this
 * object, so calls can be chained.
 */
package com.huawei.support.icslite.business.libloadprocess.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class NaviProcessDto {
    private String docId;
    private String libType;
    private String naviStartTime;
    private String naviStatus;
    private String naviEndTime;
    private String libLoadProgress;
    private String path;
}
