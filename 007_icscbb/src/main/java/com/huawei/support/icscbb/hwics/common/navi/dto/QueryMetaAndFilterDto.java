/*
 * Query parameters for navigation by one metadata name: its value ids and names, whether to filter
 * topics, and the policy for topics that lack it.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 按元数据查询/过滤导航：元数据名称ID、值ID与值名称、是否过滤topic、无此元数据的topic的处理策略
 */
@Getter
@Setter
public class QueryMetaAndFilterDto {
    private String nameId;

    private List<String> valueIds;

    private List<String> valueNames;

    /**
     * "true" 表示按此元数据过滤topic
     */
    private String topicFilter;

    /**
     * appear 或 disappear
     */
    private String noMetaNamePolicy;
}
