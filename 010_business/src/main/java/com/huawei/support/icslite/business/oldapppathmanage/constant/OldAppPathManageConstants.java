/*
 * Holds the keys, file extensions and relative paths shared by the old-document path lookup. The
 * service handler appends the settings-file paths to the old install directory and matches file
 * names against the extensions. The SAX parser reads the element and attribute names defined here.
 */
package com.huawei.support.icslite.business.oldapppathmanage.constant;

import java.io.File;

/**
 * 旧文档路径管理相关常量
 *
 */
public interface OldAppPathManageConstants {
    /**
     * 文档文件扩展名及默认文档目录、路径配置文件
     */
    String ICS_FILENAME_EXTENSION = ".hwics";
    String HDX_FILENAME_EXTENSION = ".hdx";
    String DEFAULT_LIB_DIR = "libraries";
    String APP_DOCUMENT_DIR_SETTING = "userdata" + File.separator + "documentSetting.xml";
    String HEDEXLITE_MULTI_LIB_DIR = "appearance" + File.separator + "LibPath.xml";
    String LIBRARY_PATH = "library_path";
    String PATH_VALUE = "value";

    /**
     * 支持的old文档类型
     */
    String LAST_ICS_APP_PATH = "lastIcsAppPath";
    String LAST_HDX_APP_PATH = "lastHdxAppPath";
    String APP_TYPE = "appType";
    String OLD_APP_PATH = "oldAppPath";
    String ICSLITE = "ICSLite";
    String OLD_APP_FLAG = "0";

    /**
     * 文件结构常量
     */
    String TAG_LIBINFO = "libinfo";
    String ATTRIBUTE_LIBPATH = "libpath";
}
