/*
 * An IcsTopicDo with two extra String fields, nextName and preName, both null until set.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

public class TopicXmlInfoDo extends IcsTopicDo {
    private String nextName;
    private String preName;

    public String getNextName() {
        return nextName;
    }

    public void setNextName(String newnextName) {
        this.nextName = newnextName;
    }

    public String getPreName() {
        return preName;
    }

    public void setPreName(String newpreName) {
        this.preName = newpreName;
    }
}
