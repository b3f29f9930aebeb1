/*
 * Adds a topic position and source and target pid to the comparison parameters; these setters
 * return this as the subclass, so in a chain they must come before inherited setters, which return
 * the base type.
 */
package com.huawei.support.icslite.business.libcompare.dto;

import lombok.Getter;

@Getter
public class LibCompareIcsParamDto extends LibCompareParamDto {
    private String topicPosition;
    private String pid;
    private String targetPid;

    public LibCompareIcsParamDto setTopicPosition(String topicPosition) {
        this.topicPosition = topicPosition;
        return this;
    }

    public LibCompareIcsParamDto setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public LibCompareIcsParamDto setTargetPid(String targetPid) {
        this.targetPid = targetPid;
        return this;
    }
}
