/*
 * Carries one topic relation record on top of the shared topic base fields.
 * IcsRelationConverterImpl fills every field here from an IcsTopicRelationDo.
 */
package com.huawei.support.icslite.business.ics.navi.dto;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicBaseDo;

import lombok.Getter;
import lombok.Setter;

/**
 * 关联关系
 */
@Getter
@Setter
public class IcsRelationDto extends IcsTopicBaseDo {
    private String pidId;
    private String name;
    private String url;
    private String relationTopicId;
    private String relationPidId;
    private String status;
}
