/*
 * Middle layer of the topic hierarchy. It extends IcsTopicBaseDo with an int id, a page url, tag
 * and property JSON strings, fixId, status and type, and IcsTopicDo extends it in turn. Accessors
 * only store and return values.
 */
package com.huawei.support.icscbb.hwics.common.navi.dto;

public class IcsTopicMetaDo extends IcsTopicBaseDo
{
    /**
     * Numeric id, separate from the String topicId inherited from the base class. It reads 0 until
     * set.
     */
    private int id;

    /** topic page url */
    private String topicUrl = null;

    /** topic tags json */
    private String tagsJson = null;

    /** topic attribute json */
    private String propertysJson = null;

    private String fixId = null;

    /** topic status */
    private String status = null;

    private String type = null;
    
    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getTopicUrl()
    {
        return this.topicUrl;
    }

    public void setTopicUrl(String topicUrlIn)
    {
        this.topicUrl = topicUrlIn;
    }

    public String getTagsJson()
    {
        return this.tagsJson;
    }

    public void setTagsJson(String tagsJsonIn)
    {
        this.tagsJson = tagsJsonIn;
    }

    public String getPropertysJson()
    {
        return this.propertysJson;
    }

    public void setPropertysJson(String propertysJsonIn)
    {
        this.propertysJson = propertysJsonIn;
    }

    public String getFixId() {
        return this.fixId;
    }

    public void setFixId(String fixIdIn) {
        this.fixId = fixIdIn;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus(String statusIn)
    {
        this.status = statusIn;
    }

    public String getType()
    {
        return this.type;
    }

    public void setType(String typeIn)
    {
        this.type = typeIn;
    }   
}
