/*
 * Identifies an HDX topic request by document, topic, table-of-contents document, topic URL and
 * position, with checks spread across three group classes. Most checks run under HdxTopicBusiness,
 * but the URL shape is checked only under HdxNaviBusiness and the presence of a position only
 * under HdxNaviBaseConvert.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.hdx.navi.dto.mapper.HdxNaviBaseConvert;
import com.huawei.support.icslite.business.hdx.navi.service.HdxNaviBusiness;
import com.huawei.support.icslite.business.hdx.topic.service.HdxTopicBusiness;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
public class RequestHdxTopicDto {

    @NotBlank(groups = {HdxTopicBusiness.class}, message = "docid cannot be blank")
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = {HdxTopicBusiness.class})
    private String docid;

    /**
     * Allows zero to 200 of the listed characters, so an empty topic id passes.
     */
    @Pattern(regexp = "^[\\w\\.\\(\\)\\- ]{0,200}$", groups = {HdxTopicBusiness.class})
    private String topicid;

    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = {HdxTopicBusiness.class})
    private String tocdocid;

    /**
     * The value must start with "resources" and end with a dot and 1–10 non-whitespace characters,
     * so "resources/a.html" matches.
     */
    @Pattern(regexp = "^resources[ \\S]+\\.[\\S]{1,10}$", groups = {HdxNaviBusiness.class})
    @Length(max = 300, groups = {HdxTopicBusiness.class}, message = "topicurl length is not standard.")
    private String topicurl;

    /**
     * Only digits and dots are allowed, as in "1.2.3". Because the pattern also accepts an empty
     * value, a blank position is caught only in the HdxNaviBaseConvert group.
     */
    @NotBlank(groups = {HdxNaviBaseConvert.class}, message = "position cannot be blank")
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = {HdxTopicBusiness.class})
    private String position;
}
