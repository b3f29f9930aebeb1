/*
 * Shared constants for content parsing: relative paths under the unpacked resources directory,
 * each built by appending a child name and the platform File.separator to its parent, plus XML
 * tag, attribute and HTML meta names.
 */
package com.huawei.support.icscbb.contentparse.constant;

import java.io.File;

/**
 * 内容解析相关常量类
 */
public interface ContentConstants {

    /**
     * 解压资源包路径
     */
    String RESOURCES_DIR = "resources" + File.separator;

    /**
     * 帮助中心文件路径
     */
    String INFO_CENTER_DIR = RESOURCES_DIR + "infocenter_service" + File.separator;

    /**
     * map 文件路径
     */
    String MAP_DIR = INFO_CENTER_DIR + "map" + File.separator;

    /**
     * profile.xml 文件路径
     */
    String PROFILE_PATH = INFO_CENTER_DIR + "profile.xml";

    /**
     * metaData文件路径
     */
    String METADATA_DIR = INFO_CENTER_DIR + "metadata" + File.separator;

    /**
     * topicMeta文件路径
     */
    String TOPIC_META_FILE_PATH = METADATA_DIR + "topic_meta.xml";

    /**
     * pidMeta文件路径
     */
    String PID_META_FILE_PATH = METADATA_DIR + "pid_meta.xml";

    /**
     * These key names are all lowercase, so "resourcelibname" and "language" differ from the
     * searchinfo tags documentLibName and lang.
     */
    String PROJECT_ID = "projectid";

    String RESOURCE_LIBNAME = "resourcelibname";

    String LANGUAGE = "language";

    String ISSUEDATE = "issuedate";

    /**
     * The suffix includes its leading dot.
     */
    String XML_FILE_SUFFIX = ".xml";

    /**
     * topic xmlTag 标签
     */
    String XML_TAG_TOPIC = "topic";

    /**
     * pid xmlTag 标签
     */
    String XML_TAG_PID = "pid";

    /**
     * content xmlTag 标签
     */
    String XML_TAG_CONTENT = "content";

    /**
     * id 属性
     */
    String XML_ATTRIBUTE_ID = "id";

    /**
     * name 属性
     */
    String XML_ATTRIBUTE_NAME = "name";

    /**
     * Attribute name, alongside id and name above.
     */
    String XML_ATTRIBUTE_URL = "url";

    /**
     * Lowercase HTML meta attribute names and the content-type value.
     */
    String HTML_HTTP_EQUIV = "http-equiv";

    String HTML_CONTENT_TYPE = "content-type";

    String HTML_CONTENT = "content";

    /**
     * The only int constant here; every other constant is a String.
     */
    int STR_LENGTH_1024 = 1024;
}
