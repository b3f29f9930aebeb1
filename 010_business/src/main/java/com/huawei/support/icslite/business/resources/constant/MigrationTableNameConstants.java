package com.huawei.support.icslite.business.resources.constant;

/**
 * 表名常量类
 *
 */
public interface MigrationTableNameConstants {
    /**
     * 表名 TB_CUSTOMDIR
     */
    String TB_CUSTOM_DIR = "TB_CUSTOMDIR";

    /**
     * 表名 TB_ICSDOWNLOAD
     */
    String TB_ICS_DOWNLOAD = "TB_ICSDOWNLOAD";

    /**
     * TB_FAVORITES.
     */
    String TB_FAVORITES = "TB_FAVORITES";

    /**
     * TB_OFFLINEDOWNLOAD.
     */
    String TB_OFFLINE_DOWNLOAD = "TB_OFFLINEDOWNLOAD";

    /**
     * TB_LIBLOADPROCESS.
     */
    String TB_LIB_LOAD_PROCESS = "TB_LIBLOADPROCESS";

    /**
     * 表名 TB_DOCNOTE
     */
    String TB_DOC_NOTE = "TB_DOCNOTE";

    /**
     * 表名 TB_CERTIFICATE
     */
    String TB_CERTIFICATE = "TB_CERTIFICATE";

    /**
     * HDX_NAVI_STATU
     */
    String HDX_NAVI_STATU = "HDX_NAVI_STATU";

    /**
     * NAVI_PID_STATUS
     */
    String ICS_NAVI_PID_STATUS = "NAVI_PID_STATUS";

    /**
     * NAVI_TOPIC
     */
    String ICS_NAVI_TOPIC = "NAVI_TOPIC";

    /**
     * NAVI_TOPICMETA_2021_12
     */
    String ICS_NAVI_TOPICNETA_2021_12 = "NAVI_TOPICMETA_2021_12";

    /**
     * NAVI_TOPICRELATION
     */
    String ICS_NAVI_TOPICRELATION = "NAVI_TOPICRELATION";

    /**
     * TB_HDXCONTENT_2021_09
     */
    String TB_HDX_CONTENT_2021_09 = "TB_HDXCONTENT_2021_09";

    /**
     * TB_HDXINDEX
     */
    String TB_HDX_INDEX = "TB_HDXINDEX";

    /**
     * TB_ICSCONTENT_2021_12
     */
    String TB_ICS_CONTENT_2021_12 = "TB_ICSCONTENT_2021_12";

    /**
     * TB_ICSCONTENT
     */
    String TB_ICS_CONTENT = "TB_ICSCONTENT";

    /**
     * TB_ICSDOCNAV
     */
    String TB_ICS_DOCNAV = "TB_ICSDOCNAV";

    /**
     * TB_ICSMETANAME
     */
    String TB_ICS_METANAME = "TB_ICSMETANAME";

    /**
     * TB_ICSMETAVALUE
     */
    String TB_ICS_METAVALUE = "TB_ICSMETAVALUE";

    /**
     * TB_ICSPID
     */
    String TB_ICS_PID = "TB_ICSPID";

    /**
     * TB_ICSVERSIONRELATIONGROUP
     */
    String TB_ICS_VERSION_RELATION_GROUP = "TB_ICSVERSIONRELATIONGROUP";

    /**
     * TB_ICSVERSIONRELATIONPRODUCT
     */
    String TB_ICS_VERSION_RELATION_PRODUCT = "TB_ICSVERSIONRELATIONPRODUCT";

    /**
     * TB_INDEX
     */
    String TB_INDEX = "TB_INDEX";

    /**
     * TB_SOFTMANAGER_TYPE
     */
    String TB_SOFT_MANAGER_TYPE = "TB_SOFTMANAGER_TYPE";

    /**
     * TB_SOFTWARE_MANAGE_DIR
     */
    String TB_SOFTWARE_MANAGE_DIR = "TB_SOFTWARE_MANAGE_DIR";

    /**
     * TB_SOFTWARE_MANAGE_FILE
     */
    String TB_SOFTWARE_MANAGE_FILE = "TB_SOFTWARE_MANAGE_FILE";

    /**
     * TB_VFOFFICECACHE
     */
    String TB_VF_OFFICE_CACHE = "TB_VFOFFICECACHE";

    /**
     * TB_VIRTUALFOLDER
     */
    String TB_VIRTUAL_FOLDER = "TB_VIRTUALFOLDER";
}
