/*
 * Link from a topic, identified by the inherited docId and topicId, to a related topic through
 * relationTopicId and relationPidId. It also carries its own url, pidId and status. The DAO
 * handler inserts lists of these in batches and returns them from lookups by topic.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

public class IcsTopicRelationDo extends IcsTopicBaseDo
{
    /**
     * Separate from the topicUrl field of IcsTopicMetaDo; this class does not inherit that one.
     */
    private String url = null;
    private String pidId = null;
    private String relationTopicId = null;
    private String status = null;
    private String relationPidId = null;

    public String getUrl() {
        return url;
    }

    public void setUrl(String urlIn) {
        this.url = urlIn;
    }

    public String getPidId() {
        return this.pidId;
    }

    public void setPidId(String pidIdIn) {
        this.pidId = pidIdIn;
    }

    public String getRelationTopicId() {
        return this.relationTopicId;
    }

    public void setRelationTopicId(String relationTopicIdIn) {
        this.relationTopicId = relationTopicIdIn;
    }

    public String getRelationPidId() {
        return this.relationPidId;
    }

    public void setRelationPidId(String relationPidIdIn) {
        this.relationPidId = relationPidIdIn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String statusIn) {
        this.status = statusIn;
    }

}
