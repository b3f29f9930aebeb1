package com.huawei.support.icscbb.commonsearch.index.entity;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * HDX资料索引任务信息
 */
@Getter
@Setter
public class HdxLibDo extends LibBaseDo {
    /**
     * 导航引用的资料，键为libId与libV
     */
    private Map<String, HdxLibDo> hdxLibInfoMap;

    /**
     * 任务类型：create、recreate、increment-create ...
     */
    private String taskType;
}
