/*
 * Topic record as stored for navigation. On top of the inherited metadata and base fields, it adds
 * parent links, positions, two pid ids and a merged JSON string. IcsPortalNaviHandler builds these
 * from topic elements, and NaviComponentsDto groups them into lists. All added fields start as
 * null and are plain String holders with no validation.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

public class IcsTopicDo extends IcsTopicMetaDo
{
    /**
     * topicPidId and pidId are two separate fields with separate accessors. Setting one does not
     * affect the other.
     */
    private String topicPidId = null;

    private String pidId = null;

    private String parentTopicId = null;

    /**
     * isParent is a String rather than a boolean, so its values are whatever the code that sets it
     * writes.
     */
    private String isParent  = null;
    private String position = null;
    private String parentPosition = null;

    /** pidJson and relationJson merge **/
    private String pidRelationJson = null;

    public String getPidId()
    {
        return this.pidId;
    }

    public void setPidId(String pidIdIn)
    {
        this.pidId = pidIdIn;
    }

    public String getTopicPidId()
    {
        return this.topicPidId;
    }

    public void setTopicPidId(String topicPidIdIn)
    {
        this.topicPidId = topicPidIdIn;
    }

    public String getParentTopicId()
    {
        return this.parentTopicId;
    }

    public void setParentTopicId(String parentTopicIdIn)
    {
        this.parentTopicId = parentTopicIdIn;
    }

    public String getPosition()
    {
        return this.position;
    }

    public void setPosition(String positionIn)
    {
        this.position = positionIn;
    }

    public String getIsParent()
    {
        return this.isParent;
    }

    public void setIsParent(String isParentIn)
    {
        this.isParent = isParentIn;
    }

    public String getParentPosition() {
        return this.parentPosition;
    }

    public void setParentPosition(String parentPositionIn)
    {
        this.parentPosition = parentPositionIn;
    }

    public String getPidRelationJson() {
        return this.pidRelationJson;
    }

    public void setPidRelationJson(String pidRelationJson)
    {
        this.pidRelationJson = pidRelationJson;
    }

}
