/*
 * Adds HWICS task inputs to the base library info: pids, pids paired with integration ids, related
 * libraries and software version. Lombok's chained setters return the object, so calls can be
 * strung together.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * HWICS资料索引任务信息
 */
@Getter
@Setter
@Accessors(chain = true)
public class HwIcsLibDo extends LibBaseDo {
    private List<String> pids;

    private List<PidDo> pisWithIntegrationId;

    /**
     * 用作topic过滤的元数据名称ID
     */
    private List<String> filterMetaIds;

    private List<HwIcsRelationDo> relationLibInfos;

    private String softVersion;

    /**
     * 任务类型：create、recreate、increment-create ...
     */
    private String taskType;
}
