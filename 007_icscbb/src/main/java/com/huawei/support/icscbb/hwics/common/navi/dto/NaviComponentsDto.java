/*
 * Holds three lists of IcsTopicDo under the names naviTopics, reTopics and topicPids. The fields
 * start as null and the setters store the given list itself, so callers must check for null.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

import java.util.List;

public class NaviComponentsDto {

    private List<IcsTopicDo> naviTopics;
    private List<IcsTopicDo> reTopics;
    private List<IcsTopicDo> topicPids;

    public List<IcsTopicDo> getNaviTopics() {
        return naviTopics;
    }

    public void setNaviTopics(List<IcsTopicDo> naviTopics) {
        this.naviTopics = naviTopics;
    }

    public List<IcsTopicDo> getReTopics() {
        return reTopics;
    }

    public void setReTopics(List<IcsTopicDo> reTopics) {
        this.reTopics = reTopics;
    }

    public List<IcsTopicDo> getTopicPids() {
        return topicPids;
    }

    public void setTopicPids(List<IcsTopicDo> topicPids) {
        this.topicPids = topicPids;
    }
}
