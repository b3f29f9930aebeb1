package com.huawei.support.icslite.common.resources.software.dto;

import lombok.Data;

/**
 * Software information read from conf/softwareVersion.xml; fields stay null until set.
 */
@Data
public class SoftwareDto {
    private String softName;

    private String softVersion;

    private String publishTime;

    private String softDesc;

    private String endTime;

    private String lastCountYear;
}
