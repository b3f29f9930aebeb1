package com.huawei.support.icslite.business.search.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class SearchTopicDto {

    /**
     * docId
     */
    private String docId;

    /**
     * topicId
     */
    private String topicId;

    /**
     * topic lib name
     */
    private String libName;

    /**
     * Library package product version identifier
     */
    private String libProductVersion;

    /**
     * topic title
     */
    private String title;

    /**
     * topic contents
     */
    private String contents;

    /**
     * topic url
     */
    private String topicUrl;

    /**
     * topic path
     */
    private String topicPath;

    /**
     * topic keywords
     */
    private String keywords;

    /**
     * score
     */
    private String score;

    /**
     * result type
     */
    private String resType;
}
