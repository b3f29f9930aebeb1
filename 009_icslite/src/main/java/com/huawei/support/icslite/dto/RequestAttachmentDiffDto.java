/*
 * Holds the request for comparing the attachments of two documents, along with the change-list
 * positions on each side. Each constraint is tied to the validation groups named by the business
 * classes, so it is checked only when one of those groups is validated. Under Bean Validation, a
 * null value passes @Pattern.
 */
package com.huawei.support.icslite.dto;

import com.huawei.support.icslite.business.hdx.navi.service.HdxNaviBusiness;
import com.huawei.support.icslite.business.hdx.topic.service.HdxTopicBusiness;
import com.huawei.support.icslite.business.libcompare.service.LibCompareBusiness;

import jakarta.validation.constraints.Pattern;

import lombok.Getter;
import lombok.Setter;

/**
 * 请求Dto,附件比较文档
 *
 */
@Getter
@Setter
public class RequestAttachmentDiffDto {

    /**
     * The ID must be "ICS" plus 1–47 word, dot, parenthesis, hyphen or space characters, or "HDX"
     * plus 1–97 of those characters or commas; "ICS" alone fails.
     */
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = {LibCompareBusiness.class, HdxNaviBusiness.class, HdxTopicBusiness.class})
    private String docId;

    /**
     * The target document ID follows the same rule as docId, so each side can be either an ICS or
     * an HDX ID.
     */
    @Pattern(regexp = "^(ICS[\\w\\.\\(\\)\\- ]{1,47}|HDX[\\w\\.\\(\\)\\-, ]{1,97})$", groups = {LibCompareBusiness.class, HdxNaviBusiness.class, HdxTopicBusiness.class})
    private String targetDocId;

    /**
     * changelist节点在目录中的位置
     */
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = {LibCompareBusiness.class})
    private String nodePosition;

    /**
     * changelist在段落样式索引中的位置
     */
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = {LibCompareBusiness.class})
    private String position;

    /**
     * targetchangelist节点在目录中的位置
     */
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = {LibCompareBusiness.class})
    private String targetNodePosition;

    /**
     * targetchangelist在段落样式索引中的位置
     */
    @Pattern(regexp = "^[0-9\\.]{0,50}$", groups = {LibCompareBusiness.class})
    private String targetPosition;
}
