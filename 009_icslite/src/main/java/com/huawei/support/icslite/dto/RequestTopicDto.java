/*
 * Holds the query parameters for fetching a navigation tree. Every constraint is in the
 * IcsNaviBusiness group only, so validation with the default group checks none of these fields.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.ics.navi.service.IcsNaviBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.hibernate.validator.constraints.Length;

/**
 * 名  称：RequestTopicDto.java<br>
 * 描  述：获取导航树请求参数<br>
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
public class RequestTopicDto {

    /**
     * 文档docid
     */
    @Pattern(regexp = "^ICS[\\w\\.\\(\\)\\- ]{1,47}$", groups = IcsNaviBusiness.class)  // 以ICS开头,总长度4-50
    @NotBlank(groups = IcsNaviBusiness.class, message = "docid cannot be blank")
    String docid;

    /**
     * 前端重定向的docid
     */
    @Pattern(regexp = "^[\\w\\.\\(\\)\\- ]{0,50}$", groups = IcsNaviBusiness.class)
    String redocid;

    /**
     * 文档pidid
     */
    @Length(max = 200, groups = IcsNaviBusiness.class, message = "pidid length is not standard.")
    String pidid;

    /**
     * 文档topicid
     */
    @Length(max = 200, groups = IcsNaviBusiness.class, message = "topicid length is not standard.")
    String topicid;

    @Length(max = 1500, groups = IcsNaviBusiness.class, message = "qms length is not standard.")
    String qms;

    /**
     * Digits and dots only, 0 to 50 of them: "1.2.3" and "" pass, "1-2" fails, and null is not
     * checked.
     */
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = IcsNaviBusiness.class)
    String position;

    @Length(max = 200, groups = IcsNaviBusiness.class, message = "tabid length is not standard.")
    String tabid;

    @Length(max = 200, groups = IcsNaviBusiness.class, message = "navitempath length is not standard.")
    String navitempath;

    @Length(max = 20, groups = IcsNaviBusiness.class, message = "lang length is not standard.")
    String lang;

    /**
     * Same character set as redocid, with no ICS prefix required as docid has, and an empty string
     * passes.
     */
    @Pattern(regexp = "^[\\w\\.\\(\\)\\- ]{0,50}$", groups = IcsNaviBusiness.class)
    String topicdocid;

    @Length(max = 300, groups = IcsNaviBusiness.class, message = "topicurl length is not standard.")
    String topicurl;
}
