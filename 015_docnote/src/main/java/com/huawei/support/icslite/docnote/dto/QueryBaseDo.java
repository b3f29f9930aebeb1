package com.huawei.support.icslite.docnote.dto;

/**
 * 描述: 基础DO
 *
 */
public class QueryBaseDo {
    /**
     * Filter fields shared by QueryIcsNoteDo and QueryHdxNoteDo. They default to null and are
     * passed on without trimming or checks.
     */
    private String libV;
    private String lang;
    private String topicId;
    private String topicUrl;

    /**
     * 获取libV
     *
     * @return libV
     */
    public String getLibV() {
        return libV;
    }

    /**
     * 获取lang
     *
     * @return lang
     */
    public String getLang() {
        return lang;
    }

    /**
     * 获取topicId
     *
     * @return topicId
     */
    public String getTopicId() {
        return topicId;
    }

    /**
     * 获取topicUrl
     *
     * @return topicUrl
     */
    public String getTopicUrl() {
        return topicUrl;
    }

    /**
     * 设置libV
     *
     * @param libV 参数libV
     */
    public void setLibV(final String libV) {
        this.libV = libV;
    }

    /**
     * 设置lang
     *
     * @param lang 参数lang
     */
    public void setLang(final String lang) {
        this.lang = lang;
    }

    /**
     * 设置topicId
     *
     * @param topicId 参数topicId
     */
    public void setTopicId(final String topicId) {
        this.topicId = topicId;
    }

    /**
     * 设置topicUrl
     *
     * @param topicUrl 参数topicUrl
     */
    public void setTopicUrl(final String topicUrl) {
        this.topicUrl = topicUrl;
    }

}
