/*
 * Holds string keys for the follow-product feature: one key per product area, enterprise variants,
 * a suffix, and keys for the home-page dialog, warning tip and preference page texts. Interface
 * fields are implicitly public static final, so every implementer and caller reads the same shared
 * constants.
 */
package com.huawei.support.icslite.constant;

/**
 * 跟“关注” 教程文档的常量类
 *
 */
public interface FollowProductConstants {

    /**
     * This key is the only one here that uses underscores instead of a dotted prefix.
     */
    String VIEW_PRODUCT_LIST = "view_product_list"; // 查看关注建议

    /**
     * Product-area keys all share the follow.product prefix; CARRIER_SERVICE_NAME alone ends in
     * the plural services.
     */
    String WIRELESS_NAME = "follow.product.wireless";      //wirless

    String CLOUD_CORE_NAME = "follow.product.cloud.core"; //cloudCore

    String CARRIER_SOFT_NAME = "follow.product.carrier.soft"; //carrierSoft

    String OPTICAL_TRANSMISSION_NAME = "follow.product.optical.transmission"; //opticalTransmission

    String OPTICAL_ACCESS_NAME = "follow.product.optical.access"; //opticalAccess

    String IMASTER_NETWORK_NAME = "follow.product.imaster.network"; //iMasterNetWork

    /**
     * The next key begins with this whole key plus .solution, so code that matches keys by prefix
     * must compare the full string to tell them apart.
     */
    String DATA_COMMUNICATION_NAME = "follow.product.data.communication"; //dataCommunication

    String DATA_COMMUNICATION_SOLUTION_NAME = "follow.product.data.communication.solution"; //dataCommunicationSolution

    String DIGITAL_POWER_NAME = "follow.product.digital.power"; //digitalPower

    String CARRIER_SERVICE_NAME = "follow.product.carrier.services"; //carrierServices

    String COMPUTING_NAME = "follow.product.computing"; //computing

    String DATA_STORAGE_NAME = "follow.product.data.storage"; //dataStorage

    /**
     * Enterprise keys repeat a product-area key with .enterprise appended, except one cloud key
     * that has no plain counterpart here; their constant names also start with FOLLOW_PRODUCT_.
     */
    String FOLLOW_PRODUCT_OPTICAL_ACCESS_ENTERPRISE = "follow.product.optical.access.enterprise"; //opticalAccessEnterprise

    String FOLLOW_PRODUCT_IMASTER_NETWORK_ENTERPRISE = "follow.product.imaster.network.enterprise"; //iMasterNetWorkEnterprise

    String FOLLOW_PRODUCT_DATA_COMMUNICATION_ENTERPRISE = "follow.product.data.communication.enterprise"; //dataCommunicationEnterprise

    String FOLLOW_PRODUCT_DIGITAL_POWER_ENTERPRISE = "follow.product.digital.power.enterprise"; //digitalPowerEnterprise

    String FOLLOW_PRODUCT_DATA_STORAGE_ENTERPRISE = "follow.product.data.storage.enterprise"; //dataStorageEnterprise

    String FOLLOW_PRODUCT_HUAWEI_CLOUD_ENTERPRISE = "follow.product.huawei.cloud.enterprise"; //huaweiCloudEnterprise

    String FOLLOW_PRODUCT_COMPUTING_ENTERPRISE = "follow.product.computing.enterprise"; //computingEnterprise


    /**
     * A suffix rather than a full key: appended to WIRELESS_NAME it would give
     * follow.product.wireless.info.center.
     */
    String INFO_CENTER_NAME_EXT = ".info.center"; //首页顶部EnterPrise 用'.' 符号切割版本定制，产品特色和产品定向信息


    //首页顶部点击'查看关注建议'按钮的dialog信息
    String HOME_FOLLOW_PRODUCT_DIALOG_TITLE = "home.follow.product.dialog.title";

    //首页顶部点击'查看关注建议'按钮的dialog说明信息
    String HOME_FOLLOW_PRODUCT_DIALOG_DESC_ONE = "home.follow.product.dialog.desc.one";

    //首页顶部点击'查看关注建议'按钮的dialog说明信息
    String HOME_FOLLOW_PRODUCT_DIALOG_DESC_TWO = "home.follow.product.dialog.desc.two";

    //首页顶部点击'查看关注建议'按钮的dialog说明信息ok按钮
    String HOME_FOLLOW_PRODUCT_DIALOG_OK_BUTTON = "home.follow.product.dialog.ok.button";

    //首页顶部点击'查看关注建议'按钮的dialog说明信息cancel按钮
    String HOME_FOLLOW_PRODUCT_DIALOG_CANCEL_BUTTON = "home.follow.product.dialog.cancel.button";

    //偏好设置页的问题核实页面title信息
    String PREFERENCE_FOLLOW_PRODUCT_TITLE = "preference.follow.product.title";

    //偏好设置页的问题核实页面desc信息
    String PREFERENCE_FOLLOW_PRODUCT_DESC = "preference.follow.product.desc";

    //首页顶部点击'查看关注建议'按钮页的警告提示。告知换库后“关注”偏好设置失效。
    String HOME_FOLLOW_PRODUCT_WARNING_TIPS = "home.follow.product.warning.tips";

}
