package com.huawei.support.icslite.business.common.constant;

/**
 * Spring Bean Name Constants
 */
public interface SpringBeanConstants {

    /**
     * Lib Manage Service Bean Name
     */
    String LIB_MANAGE_SERVICE = "libManageService";

    /**
     * docnav Businees Service
     */
    String ICS_DOC_NAV_BUSINESS_SERVICE = "icsDocnavBusinessService";

    /**
     * OnlineQuery Business
     */
    String ONLINE_QUERY_BUSINESS = "onlineQueryBusiness";

    /**
     * 数字引擎
     */
    String ICS_INDEX_BUSINESS = "icsIndexBusiness";

    /**
     * HDX引擎
     */
    String HDX_INDEX_BUSINESS = "hdxIndexBusiness";

    /**
     * VF引擎
     */
    String VF_INDEX_BUSINESS = "vfIndexBusiness";
    /**
     * 升级业务
     */
    String UPGRADE_BUSINESS = "upgradeBusiness";

    /**
     * Name of the Uniportal authorization bean. It must match the name the bean is registered
     * under, or lookups by this string will not find it.
     */
    String UNIPORTAL_AUTHORIZATION_BUSINESS = "uniportalAuthorizationBusiness";
}
