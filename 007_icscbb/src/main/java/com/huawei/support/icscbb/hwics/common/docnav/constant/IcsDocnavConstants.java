/*
 * Holds the element and attribute names found in docnav XML, the archive location and file-name
 * parts of those files, and limits used when loading and storing docnav records. Classes implement
 * this interface so they can use the names unqualified.
 */
package com.huawei.support.icscbb.hwics.common.docnav.constant;

public interface IcsDocnavConstants {

    /**
     * createFromIcsBaseDo probes indices 0 through 5, so at most six docnav files are read from
     * one package.
     */
    int LIB_DOCNAV_MAX = 6;
    /**
     * Directory inside the package archive. Joined with LIB_DOCNAV_NAME, an index and
     * LIB_DOCNAV_XML, index 3 gives "resources/infocenter_service/metadata/docnav3.xml".
     */
    String LIB_DOCNAV = "resources/infocenter_service/metadata/";
    int POOL_MAX = 5;
    /**
     * Index 0 uses this name alone ("docnav"); higher indices append the number.
     */
    String LIB_DOCNAV_NAME = "docnav";
    String LIB_DOCNAV_XML = ".xml";

    // 父标签
    String DOCNAV = "docNav";
    String DOCNAV_ID = "id";
    String DOCNAV_NAME = "type";

    // 子标签
    String FILTERS = "filters";
    String FILTER = "filter";
    String FILTER_METANAME_ID = "metanameid";
    String FILTER_NAME = "name";
    String FILTER_TOPICFILTER = "topicfilter";
    String FILTER_NOMETANAMEPOLICY = "nometanamepolicy";
    String META_LIST = "metalist";
    String FILTER_METAVALUEIDLIST = "metavalueidlist";
    String FILTER_METAVALUEIDLIST_DELIMITER = ";";

    // 树节点父标签
    String NAVITEM = "navItem";
    String NAVITEM_ID = "id";
    String NAVITEM_PATH = "path";
    String NAVITEM_PATH_POINT = ".";
    // 树节点子标签
    String NAVITEM_VALUE = "value";
    String NAVITEM_METANAMEID = "metanameid";

    // 顶层树的父标签
    String DOCCATEGORY = "docCategory";
    String DOCCATEGORY_ABSTRACT = "abstract";
    String DOCCATEGORY_NAME = "name";
    String DOCCATEGORY_SORT = "sort";
    String DOCCATEGORY_TYPE = "type";
    // 顶层树的子标签
    String DOC = "doc";
    String DOC_TYPE = "type";
    String DOC_TYPE_STATIC = "static";
    String DOC_TYPE_DYNAMIC = "dynamic";
    String DOC_NAME = "name";
    String DOC_PID_ID = "id";
    String DOC_INCLUDEMETAVALUEID = "includemetavalueid";
    String DOC_META_F = ";";
    String DOC_META_S = ",";

    String RESULT_TREE = "treeResult";
    String RESULT_PID_SET = "pidSet";
    /**
     * IcsDocnavDaoHandler.add sends at most this many rows to the mapper in one call.
     */
    int INSERT_MAX = 1000;
    String FILTER_WITH_RELATIONS = "filterwithrelations";
    String FILTER_WITH_RELATION = "filterwithrelation";
    String TITLE = "title";
    String META_NAME_ID = "metanameid";
    String META_VALUE_ID_LIST = "metavalueidlist";
    String DOC_INTERGRATIONID = "intergrationid";
    String DOC_PROJECTID = "projectid";
    String DOC_INTERGRATIONMODE = "intergrationmode";
}
