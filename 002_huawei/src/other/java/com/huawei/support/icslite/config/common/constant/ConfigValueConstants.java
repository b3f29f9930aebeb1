package com.huawei.support.icslite.config.common.constant;

/**
 * 功能描述-配置属性value常量
 */
public interface ConfigValueConstants {
    /**
     * 系统模式，普通模式
     */
    String SYSTEM_EXPERIENCE_MODE_DEFAULT = "0";

    /**
     * 系统模式，体验模式
     */
    String SYSTEM_EXPERIENCE_MODE_EXPERIENCE = "1";

    /**
     * 系统模式，正式资源模式
     */
    String SYSTEM_EXPERIENCE_MODE_RESOURCE = "2";

    /**
     * 系统运行的场景:支持support
     */
    String SYSTEM_ICS_SCENE_SUPPORT = "support";

    /**
     * 系统运行的场景:支持supporte
     */
    String SYSTEM_ICS_SCENE_SUPPORTE = "supporte";

    /**
     * 存量配置信息已加密，无需继续迁移
     */
    String SYSTEM_OLD_CONFIG_MIGRATED_TRUE = "true";

    /**
     * 存量算法加密数据已迁移
     */
    String SYSTEM_OLD_ENCRYPT_DATA_MIGRATED_TRUE = "true";

    /**
     * 下载最大并发数
     */
    String DOWNLOAD_MAX_CONCURRENCY_NUM = "5";
    /**
     * 下载文件保存在userdata/temp/download文件夹下
     */
    String DOWNLOAD_FILE_SAVE_PATH = "\\userdata\\temp\\download";

    /**
     * CRL更新状态更新成功
     */
    String CRL_UPDATESTATUS_DEFAULT = "1";

    /**
     * CRL更新状态更新失败
     */
    String CRL_UPDATESTATUS_FAIL = "0";

    /**
     * CRL默认版本
     */
    String CRL_VERSION_DEFAULT = "20210717";

    /**
     * 默认新建日期
     */
    String CRL_LASTMODIFY_DATE_DEFAULT = "2022-03-18 17\\:43\\:01";

    /**
     * CRL默认自动更新开启
     */
    String CRL_AUTO_UPGRADE_DEFAULT = "1";

    /**
     * CRL手动更新关闭
     */
    String CRL_AUTO_UPGRADE_CLOSE = "0";

    /**
     * CRL默认下载url
     */
    String CRL_DOWNLOADURL_DEFAULT = "";

    /**
     * crl默认CRL文件保存在userdata/signature/user文件夹下
     */
    String CRL_DOWNLOAD_SAVEPATH_DEFAULT = "userdata\\\\signature\\\\user\\\\libsign_crls.crl";

    /**
     * 开关打开
     */
    String SWITCH_STATUS_OPENED = "1";

    /**
     * 开关关闭
     */
    String SWITCH_STATUS_CLOSED = "0";

    /**
     * 默认资源路径
     */
    String SYSTEM_DEFAULT_LIBRARY_PATH_DEFAULT = "0";

    /**
     * 默认不是低版本
     */
    String UPGRADE_LOW_VERSION_DEFAULT = "false";

    /**
     * 是低版本的
     */
    String UPGRADE_LOW_VERSION_EFFECT = "true";

    /**
     * 默认不是离线的
     */
    String UPGRADE_OFFLINE_DEFAULT = "false";

    /**
     * 是离线的
     */
    String UPGRADE_OFFLINE_EFFECT = "true";
}
