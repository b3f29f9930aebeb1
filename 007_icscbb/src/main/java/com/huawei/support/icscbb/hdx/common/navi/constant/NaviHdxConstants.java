/*
 * Shared constants for navigation XML handling. They include numeric results for initialization,
 * string status codes, and XML element and attribute names. They also include query keys, package
 * direction markers, path templates for the navigation files, and fragments for building JSON by
 * hand.
 */
package com.huawei.support.icscbb.hdx.common.navi.constant;

import java.io.File;

/**
 * HDX常量
 */

public interface NaviHdxConstants {
    /**
     * Initialization results are ints, while the parser end marker below is a String in the same
     * numeric range.
     */
    int NAVI_INIT_SUCCESS = 10100000;
    int NAVI_INIT_FAILED = 10100001;
    String NAVI_PARSER_END = "10100002";

    /**
     * These status codes are strings, so callers compare them as text and not as numbers.
     */
    String NAVI_STATUS_SUCCESS = "100";
    String NAVI_STATUS_START = "101";
    String NAVI_STATUS_PARSING = "102";
    String NAVI_STATUS_FAILED = "103";

    String POSITION_FLOOR_BIGIN = ".0";
    String POSITION_SEPARATOR = ".";

    String XML_QNAME_TOPICS = "topics";

    String TOPIC = "topic";
    String QUICK_COMPARISON = "quickComparison";
    String QUERY_TOPIC_ATTR_KEY_PARENT_POSITION = "parentPosition";
    String XML_ATTRIBUTE_DOCID = "docId";
    String XML_ATTRIBUTE_TOPICDOCID = "topicDocId";
    String XML_ATTRIBUTE_TARGET = "target";
    String XML_ATTRIBUTE_ID = "id";
    String XML_ATTRIBUTE_POSITION = "position";
    String XML_ATTRIBUTE_LIBID = "libId";
    String XML_ATTRIBUTE_LIBVERSION = "libVersion";
    String QUERY_TOPIC_ATTR_KEY_LIB_V = "libv";
    String QUERY_TOPIC_ATTR_KEY_TOPIC_ID = "topicId";
    String QUERY_TOPIC_ATTR_KEY_BASE_LIB_V = "baseLibv";
    String XML_ATTRIBUTE_BASELIBID = "baseLibId";
    String XML_ATTRIBUTE_BASELIBVERSION = "baseLibVersion";
    String XML_ATTRIBUTE_TXT = "txt";
    String QUERY_TOPIC_ATTR_KEY_NAME = "name";
    String XML_ATTRIBUTE_URL = "url";
    String QUERY_TOPIC_ATTR_KEY_TOPIC_URL = "topicUrl";

    String PACKAGE_UP = "0";
    String PACKAGE_DOWN = "1";
    String PACKAGE_AFTER = "2";

    String PRE_NODENAME = "preName";
    String NEXT_NODENAME = "nextName";

    String TOPIC_PAGENUM = "pageNum";
    String TOPIC_IS_LARGE_PAGE = "isLargePage";
    String TOPIC_TOTAL = "topicTotal";

    String NEW_NAVI = "newnavi";
    String NEW_MD5_NAVI = "newnavi_md5";

    String NAVI_SUFFIX = ".xml";
    /**
     * This is a String.format template with two %s slots joined by the platform separator, and it
     * ends with the nav directory plus a trailing separator. For example, formatting
     * NEW_NAVIXML_PATH with "a" and "b" gives a/b/nav/newnavi.xml on Unix.
     */
    String NAVI_PATH_PRE = "%s" + File.separator + "%s" + File.separator + "nav" + File.separator;
    String NEW_NAVIXML_PATH = NAVI_PATH_PRE + NEW_NAVI + NAVI_SUFFIX;
    String NEW_MD5_NAVIXML_PATH = NAVI_PATH_PRE + NEW_MD5_NAVI + NAVI_SUFFIX;

    /**
     * The dot is escaped for regex APIs such as String.split, where a bare "." would match every
     * character.
     */
    String DOTS_REGEX_STR = "\\.";

    String JSON_OBJECT_STRING_START = "{";
    /**
     * The object end string includes the comma that separates array elements.
     */
    String JSON_OBJECT_STRING_END = "},";
    String JSON_ARRAY_STRING_START = "[";
    String JSON_ARRAY_STRING_END = "]";
}
