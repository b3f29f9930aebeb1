package com.huawei.support.icslite.business.preferences.constant;

/**
 * 偏好设置使用的常量类
 */
public interface PreferenceConstants {
    /**
     * 当前模块的名字
     */
    String MODULE = "icslite-common";

    /**
     * 没有修改
     */
    String SETTINGS_NO_CHANGE = "0";

    /**
     * 超出限制
     */
    String SETTINGS_LIMIT = "-1";

    /**
     * 已经重复
     */
    String SETTINGS_REPEAT = "-2";

    /**
     * 保存失败
     */
    String SETTINGS_ERROR = "-3";

    /**
     * 不是本地路径
     */
    String SETTINGS_NOT_LOCAL_PATH = "-4";

    /**
     * 错误码的键
     */
    String ERROR_CODE = "errorCode";

    /**
     * 下载控制
     */
    String DOWNLOAD_CONTROL_VALUE = "icslite.download.control.value";

    /**
     * 默认的下载控制速率
     */
    String DEFAULT_DOWNLOAD_CONTROL_SPEED = "81920";

    /**
     * 不过滤
     */
    String FOLLOW_PRODUCTS_FILTER_FLAG_NO = "0";

    /**
     * 过滤
     */
    String FOLLOW_PRODUCTS_FILTER_FLAG_YES = "1";

    /**
     * 无线
     */
    String WIRELESS = "wireless";

    /**
     * 云-核心网
     */
    String CLOUD_CORE = "cloud_core";

    /**
     * 运营商软件
     */
    String CARRIER_SOFT = "carrier_soft";

    /**
     * 传送
     */
    String OPTICAL_TRANSMISSION = "optical_transmission";

    /**
     * 接入
     */
    String OPTICAL_ACCESS = "optical_access";

    /**
     * imaster网络
     */
    String IMASTER_NETWORK = "imaster_network";

    /**
     * 数通 数据通信产品
     */
    String DATA_COMMUNICATION = "data_communication";

    /**
     * 数通 数据通信解决方案
     */
    String DATA_COMMUNICATION_SOLUTION = "data_communication_solution";

    /**
     * digital_power
     */
    String DIGITAL_POWER = "digital_power";

    /**
     * 华为云
     */
    String HUAWEI_CLOUD = "huawei_cloud";

    /**
     * 运营商服务
     */
    String CARRIER_SERVICE = "carrier_services";

    /**
     * computing
     */
    String COMPUTING = "computing";

    /**
     * 数据存储
     */
    String DATA_STORAGE = "data_storage";
}
