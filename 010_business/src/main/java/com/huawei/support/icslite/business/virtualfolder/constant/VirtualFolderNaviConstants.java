/*
 * Builds the file paths and XML fragments for virtual folder navigation files. Every path template
 * starts from the default resource path of IcsCommonServiceHandler, which is read once when this
 * interface's fields are initialized. The resource path is followed by vf and a %s slot for
 * String.format. For example, NAVI_SAVE_PATH_TEMPLATE formatted with a gives <res>/vf/a/navi.xml.
 */
package com.huawei.support.icslite.business.virtualfolder.constant;

import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

public interface VirtualFolderNaviConstants {
    /**
     * 导航最大层级
     */
    int MAX_DIRECTORY_LEVEL = 6;

    /** 虚拟文件夹导航文件夹路径模板 */
    String VF_NAVI_PATH_TEMPLATE = IcsCommonServiceHandler.getInstance().getDefaultResPath()
        + File.separator + "vf" + File.separator + "%s";

    /** 导航文件夹路径模板 */
    String NAVI_PATH_TEMPLATE = IcsCommonServiceHandler.getInstance().getDefaultResPath()
        + File.separator + "vf" + File.separator + "%s" + File.separator;

    /** 虚拟文件夹导航文件XML保存路径模板 */
    String NAVI_SAVE_PATH_TEMPLATE = NAVI_PATH_TEMPLATE + "navi.xml";

    /** 更新导航文件暂存路径*/
    String NEW_NAVI_SAVE_PATH_TEMPLATE = NAVI_PATH_TEMPLATE + "new_navi.xml";

    /** 虚拟文件夹导航索引文件*/
    String VIRTUAL_FOLDER_INDEX_NAVI_XML = NAVI_PATH_TEMPLATE + "indexNavi.xml";

    /** 虚拟文件夹Office预览路径*/
    String VIRTUAL_FOLDER_LIB_CACHE_TEMPLATE = NAVI_PATH_TEMPLATE + "vftemp";

    /**
     * Has two %s slots, the one from NAVI_PATH_TEMPLATE and one more, so String.format needs two
     * arguments: a and b give <res>/vf/a/vftemp/b. The three constants below append .html,
     * _final.html or _files to that result.
     */
    String VIRTUAL_FOLDER_OFFICE_CACHE_TEMPLATE = VIRTUAL_FOLDER_LIB_CACHE_TEMPLATE + File.separator + "%s";

    /** Office临时预览路径*/
    String VIRTUAL_FOLDER_OFFICE_TEMP_CACHE = VIRTUAL_FOLDER_OFFICE_CACHE_TEMPLATE + ".html";

    /** Office预览路径*/
    String VIRTUAL_FOLDER_OFFICE_CACHE = VIRTUAL_FOLDER_OFFICE_CACHE_TEMPLATE + "_final.html";

    /** Office关联文件路径*/
    String VIRTUAL_FOLDER_OFFICE_CACHE_RELATIVE_FILES = VIRTUAL_FOLDER_OFFICE_CACHE_TEMPLATE + "_files";

    /** 虚拟文件夹导航文件XML头文件，需要替换主题数量 */
    String NAVI_HEAD_TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics nodeNum=\"%d\">";

    /**
     * Goes between an attribute key and its value, with ATTR_END after the value. Key, ATTRS_TART,
     * value and ATTR_END join into url="x" followed by a space, ready for the next attribute.
     */
    String ATTRS_TART = "=\"";

    String ATTR_END = "\" ";

    /** 虚拟文件夹导航文件XML节点属性 */
    String NODE_NUM_KEY = "nodeNum";

    /**
     * Same attribute name that TOPIC_IS_FOLDER writes in XmlGenerateMappingEnum.
     */
    String IS_FOLDER_KEY = "isFolder";

    /** 虚拟文件夹导航文件XML根节点 */
    String ROOT_NODE_NAME = "topics";

    /** 虚拟文件夹导航文件XML节点的URL */
    String URL_KEY = "url";

    /**
     * The create and update type codes are strings "0" and "1", so compare them with equals, not
     * ==.
     */
    String VF_NAVI_CREATE_TYPE = "0";

    String VF_NAVI_UPDATE_TYPE = "1";

    /**
     * 极简版虚拟文件夹导航索引任务最大容量
     */
    int VF_NAVI_TASK_MAX_CAPACITY = 1000;

    /**
     * 极简版虚拟文件夹模块
     */
    String MODULE_ICS_LITE_VIRTUAL_FOLDER = "VIRTUAL_FOLDER";
}
