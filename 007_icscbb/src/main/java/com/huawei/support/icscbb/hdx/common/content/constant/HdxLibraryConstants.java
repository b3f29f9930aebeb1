package com.huawei.support.icscbb.hdx.common.content.constant;

import com.huawei.support.icscbb.util.libentity.constant.LibEntityConstants;

/**
 * HDX library constants
 */
public interface HdxLibraryConstants extends LibEntityConstants {
    /**
     * Document Type
     */
    String DOC = "HDX";
    /**
     * Library profile file name.
     */
    String LIB_PROFILE_XML = "profile.xml";
    /**
     * Key point
     */
    String KEY_POINT = "_";
    /**
     * Base library currently available
     */
    String VERSIONAVAILABILITY_0 = "0";
    /**
     * Library header:Profile
     */
    String PROFILE = "profile";
    /**
     * Library header:Target
     */
    String TARGET = "target";
    /**
     * Library header:InfoType
     */
    String INFOTYPE = "infoType";
    /**
     * Library header:OperateType
     */
    String OPERATETYPE = "operateType";
    /**
     * Library header:LibId
     */
    String LIBID = "libId";
    /**
     * Library header:LibVersion
     */
    String LIBVERSION = "libVersion";
    /**
     * Library header:LibName
     */
    String LIBNAME = "libName";
    /**
     * Library header:ProductType
     */
    String PRODUCTTYPE = "productType";
    /**
     * Library header:ProductVersion
     */
    String PRODUCTVERSION = "productVersion";
    /**
     * Library header:IssueDate
     */
    String ISSUEDATE = "issueDate";
    /**
     * Library header:Language
     */
    String LANGUAGE = "language";
    /**
     * Library header:SrcType
     */
    String SRCTYPE = "srcType";
    /**
     * Library header:LibType
     */
    String LIBTYPE = "libType";
    /**
     * Library header:Desc
     */
    String DESC = "desc";
    /**
     * Library header:BaseLibVersion
     */
    String BASELIBVERSION = "baseLibVersion";
    /**
     * Library header:HomePage
     */
    String HOMEPAGE = "homePage";
    /**
     * target tag:LibId
     */
    String TARGET_LIBID = "libId";
    /**
     * target tag:LibVersion
     */
    String TARGET_LIBV = "libVersion";
    /**
     * target tag:TopicId
     */
    String TARGET_TOPICID = "topicId";
    /**
     * target tag:Position
     */
    String TARGET_POSITION = "position";
    /**
     * target tag:Priority
     */
    String TARGET_PRIORITY = "priority";
    /**
     * target tag:Version Availability
     */
    String TARGET_V_A = "versionAvailability";
    /**
     * target tag:CustomerName
     */
    String CUSTOMERNAME = "customerName";
    /**
     * lib type:Base
     */
    String LIBTYPE_BASE = "0";
    /**
     * lib type:mend
     */
    String LIBTYPE_MEND = "1";
    /**
     * lib type:extend
     */
    String LIBTYPE_EXTEND = "2";
    /**
     * lib mend base version length
     */
    int LIB_MEND_BASE_VERSION_LEN = 2;
    /**
     * AutoUpdateToMe flag
     */
    String AUTOUPDATETOME = "autoUpdateToMe";
    /**
     * AutoUpdateFromMe flag
     */
    String AUTOUPDATEFROMME = "autoUpdateFromMe";
    /**
     * Each pager display 100 records
     */
    int HUNDRED_EVERY_PAG = 100;
    /**
     * The first item in the list.
     */
    int INI_INDEX = 0;
}
