/*
 * Holds the document ids, topic URLs, positions and pids of a library-compare or HDX
 * navigation/topic request. Each constraint runs only when a caller validates with one of the
 * group classes listed on it. No field is required, because @Pattern and @Length treat null as
 * valid.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.hdx.navi.constant.HdxNaviConstants;
import com.huawei.support.icslite.business.hdx.navi.service.HdxNaviBusiness;
import com.huawei.support.icslite.business.hdx.topic.service.HdxTopicBusiness;
import com.huawei.support.icslite.business.libcompare.service.LibCompareBusiness;

import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
public class RequestLibCompareDto {
    
    /**
     * lib cur docid
     */
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = {LibCompareBusiness.class, HdxNaviBusiness.class, HdxTopicBusiness.class}) 
    private String docId;
    
    /**
     * Same id rule as docId: "ICS" plus 1 to 47 word characters, dots, parentheses, hyphens or
     * spaces (at most 50 in all), or "HDX" plus 1 to 97 of those or commas (at most 100). "ICS"
     * alone fails because at least one more character is needed.
     */
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = { HdxNaviConstants.class, HdxTopicBusiness.class})
    private String topicDocId;
    
    /**
     * The value needs at least one character, a dot, then 1 to 10 non-space characters at the end,
     * so "a/b.html" passes and "readme" fails.
     */
    @Pattern(regexp = "^[ \\S]+\\.[\\S]{1,10}$", groups = HdxTopicBusiness.class) 
    @Length(max = 300, groups = HdxTopicBusiness.class, message = "topicurl length is not standard.")
    private String topicUrl;
    
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = {LibCompareBusiness.class, HdxNaviBusiness.class, HdxTopicBusiness.class})
    private String targetDocId;
    
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = {LibCompareBusiness.class})
    private String currentDocId;
    
    /**
     * Dot-separated digits such as "1.2.3", up to 50 characters; the empty string also passes.
     */
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = LibCompareBusiness.class)
    private String position;
    
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = {HdxNaviConstants.class, HdxTopicBusiness.class})
    private String targetTopicDocId;
    
    /**
     * Same as topicUrl, but the value must begin with "resources".
     */
    @Pattern(regexp = "^resources[ \\S]+\\.[\\S]{1,10}$", groups = HdxTopicBusiness.class)
    @Length(max = 300, groups = HdxTopicBusiness.class, message = "topicurl length is not standard.")
    private String targetTopicUrl;
    
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = LibCompareBusiness.class)
    private String targetPosition;
    
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = LibCompareBusiness.class)
    private String topicPosition;
    
    /**
     * Only the length is checked here, not which characters are used.
     */
    @Length(max = 200, groups = LibCompareBusiness.class, message = "The pid Only composed of numbers, letters, and underscores. max length 200.")
    private String pid;
    
    @Length(max = 200, groups = LibCompareBusiness.class, message = "The pid Only composed of numbers, letters, and underscores. max length 200.")
    private String targetPid;
    
    @Length(max = 20, groups = LibCompareBusiness.class, message = "The resType length is not standard.")
    private String resType;
}
