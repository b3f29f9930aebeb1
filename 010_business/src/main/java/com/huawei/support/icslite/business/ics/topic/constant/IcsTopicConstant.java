/*
 * Shared string values matched against navigation node types and library types.
 */
package com.huawei.support.icslite.business.ics.topic.constant;

public interface IcsTopicConstant {
    String DOC_CATEGORY = "docCategory";
    String DOC = "doc";
    String ICS_DOC = "ICS";
    String MIX_DOC = "MIX";
}
