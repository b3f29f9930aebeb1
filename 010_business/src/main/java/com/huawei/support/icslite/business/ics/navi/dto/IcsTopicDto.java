/*
 * Holds one topic record on top of the shared base fields. IcsTopicConverterImpl copies all twelve
 * fields here, plus the base ones, from an IcsTopicDo.
 */
package com.huawei.support.icslite.business.ics.navi.dto;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;

import lombok.Getter;
import lombok.Setter;

/**
 * 话题实例
 */
@Getter
@Setter
public class IcsTopicDto extends IcsTopicBaseDo {
    private String pidId;
    private String topicPidId;
    private String topicUrl;
    private String parentTopicId;
    private String position;
    /**
     * Kept as a String rather than a boolean, so callers compare text values.
     */
    private String isParent;
    private String parentPosition;
    private String tagsJson;
    private String propertysJson;
    private String status;
    private String fixId;
    private String type;
}
