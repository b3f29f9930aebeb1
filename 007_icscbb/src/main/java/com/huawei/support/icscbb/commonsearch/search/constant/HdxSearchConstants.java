/*
 * Names of the index document fields that SearchProcessor.convert reads when turning hits into
 * topics; each value must match the stored field name for getField lookups to find it.
 */
package com.huawei.support.icscbb.commonsearch.search.constant;

public interface HdxSearchConstants {

    String INDEX_FIELD_LIBID = "libId";
    String INDEX_FIELD_LIBVER = "libVer";
    String INDEX_FIELD_LIB_NAME = "libName";
    String INDEX_FIELD_LIB_PRODUCT_NAME = "productName";
    String INDEX_FIELD_LIB_PRODUCT_V = "productV";
    String INDEX_FIELD_LIB_ISSUEDATE = "issueDate";
    String INDEX_FIELD_LANG = "language";
    String INDEX_FIELD_TOPICID = "topicid";

    String INDEX_FIELD_DOCID = "docId";
    String INDEX_FIELD_TOPICURL = "topicurl";
    String INDEX_FIELD_NAVIPATH = "navipath";
    String INDEX_FIELD_ANCHORPOINTS = "anchorPoints";
    String INDEX_FIELD_SUMMARY = "summary";

    /**
     * These two field values pass through highlight encoding in convert.
     */
    String INDEX_TERM_START_T_TITLE = "t_title";
    String INDEX_TERM_START_T_CONTENT = "t_content";
    String INDEX_TERM_START_TP_KEYWORDS = "tp_keywords";

}
