/*
 * Holds a smaller set of topic fields than IcsTopicDto: the six here plus the shared base fields,
 * all plain strings with no logic.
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
public class IcsTopicMetaDto extends IcsTopicBaseDo {
    private String type;
    private String tagsJson;
    private String fixId;
    private String topicUrl;
    private String status;
    private String propertysJson;
}
