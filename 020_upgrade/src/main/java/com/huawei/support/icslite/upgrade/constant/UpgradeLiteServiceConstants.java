/*
 * Key names for fields of the upgrade JSON data and for request parameters, plus the Chinese and
 * English package file names. The handler reads CLIENT_VERSION from the server upgrade JSON to get
 * the server's client version. CLIENT_VERSION and UPGRADE_CLIENT_VERSION hold the same string
 * "clientVersion", so they name the same field wherever either is used. The constants carry no
 * behaviour: a lookup that uses a key absent from the data finds nothing.
 */
package com.huawei.support.icslite.upgrade.constant;

/**
 * UpgradeLiteServiceConstants
 *
 */
public interface UpgradeLiteServiceConstants {


    /**
     * 当前版本号
     */
    String CLIENT_VERSION = "clientVersion";

    /**
     * 最低版本号
     */
    String CLIENT_LOW_VERSION = "clientLowVersion";

    /**
     * 版本号
     */
    String UPGRADER_VERSION = "upgraderVersion";

    /**
     * 是否强制更新
     */
    String AUTO_UPGRADE = "autoUpgrade";

    /**
     * 升级公共下载地址
     */
    String UPGRADER_DOWN_LOAD_URL = "upgraderDownLoadUrl.v2";

    /**
     * html版本说明
     */
    String CLIENT_RELEASE_NOTES_HTML = "clientReleaseNotesHtml";

    /**
     * 完整性校验文件
     */
    String UPGRADER_INTEGRITY_CODE = "upgraderIntegrityCode";

    /**
     * 客户端下载地址
     */
    String CLIENT_DOWN_LOAD_URL = "clientDownLoadUrl";

    /**
     * Same base key as CLIENT_DOWN_LOAD_URL with a ".v2" suffix, the pattern
     * UPGRADER_DOWN_LOAD_URL also follows; the two URL keys are distinct lookups.
     */
    String CLIENT_DOWN_LOAD_URL_V2 = "clientDownLoadUrl.v2";

    /**
     * 社区版标识
     */
    String CLIENT_NAME = "clientName";

    /**
     * 客户端完整性校验码
     */
    String CLIENT_INTEGRITY_CODE = "clientIntegrityCode";

    /**
     * 家庭版版本信息( 中文/包含.v2 ) key
     */
    String LITE_SERVICE_UPGRADE_INFO_ZH_V2 = "ClientUpgrade_zh_V2";

    /**
     * ICSLite 2.0 版本信息 ( 中文/64位 ) key
     */
    String LITE_SERVICE_UPGRADE_INFO_ZH_64 = "ClientUpgrade_zh_64";

    /**
     * 家庭版版本信息( 英文/包含.v2 ) key
     */
    String LITE_SERVICE_UPGRADE_INFO_EN_V2 = "ClientUpgrade_en_V2";

    /**
     * ICSLite 2.0 版本信息 ( 英文/64位 ) key
     */
    String LITE_SERVICE_UPGRADE_INFO_EN_64 = "ClientUpgrade_en_64";

    /**
     * ICSLite 升级器版本信息 ( 中文/包含.v2 ) key
     */
    String LITE_SERVICE_UPGRADER_INFO_V2 = "LiteUpgrader_V3";

    /**
     * ICSLite 升级器版本信息 ( 中文/64位 ) key
     */
    String LITE_SERVICE_UPGRADER_INFO_64 = "LiteUpgrader_64";

    /**
     * 模块名称 升级
     */
    String MODULE_UPGRADE_SERVICE = "icslite-upgrade-service";

    /**
     * 家庭版发送日志
     */
    String USER_COLLECT_LOG = "UserCollectLog";

    /**
     * 查询用户与文件下载角色的匹配关系 关系
     */
    String UPGRADE_ROLE_MATCH = "UpgradeRoleMatch";

    /**
     * 终端id
     */
    String CLIENT_ID = "clientId";

    /**
     * 当前版本号
     */
    String UPGRADE_CLIENT_VERSION = "clientVersion";

    /**
     * 软件包名
     */
    String SOFTWARE_NAME = "softwareName";

    /**
     * 操作系统版本
     */
    String SYSTEM_TYPE = "systemType";

    /**
     * 软件包名，中文
     */
    String SOFTWARE_ZH_NAME = "ICSLite_zh.zip";

    /**
     * 软件包名，英文
     */
    String SOFTWARE_EN_NAME = "ICSLite_en.zip";

}
