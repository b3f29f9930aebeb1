package com.huawei.support.icslite.config.common.constant;

/**
 * 配置值的常量类
 *
 */
public interface ConfigValueConstants {

    /**
     * 系统体验模式 默认
     */
    String SYSTEM_EXPERIENCE_MODE_DEFAULT = "0";
    /**
     * 系统体验模式 体验
     */
    String SYSTEM_EXPERIENCE_MODE_EXPERIENCE = "1";
    /**
     * 系统体验模式 资源
     */
    String SYSTEM_EXPERIENCE_MODE_RESOURCE = "2";
    /**
     * 配置值: 系统支持场景 纯资源支持
     */
    String SYSTEM_ICS_SCENE_SUPPORT = "support";
    /**
     * 配置值: 系统支持场景 纯资源支持版
     */
    String SYSTEM_ICS_SCENE_SUPPORTE = "supporte";

    /**
     * 旧配置文件迁移标志已迁移
     */
    String SYSTEM_OLD_CONFIG_MIGRATED_TRUE = "true";

    /**
     * 旧配置文件加密迁移标志已迁移
     */
    String SYSTEM_OLD_ENCRYPT_DATA_MIGRATED_TRUE = "true";
    /**
     * 证书吊销列表状态：默认
     */
    String CRL_UPDATESTATUS_DEFAULT = "1";
    /**
     * 证书吊销列表状态：上一次更新失败
     */
    String CRL_UPDATESTATUS_FAIL = "0";
    /**
     * 配置参数：自动更新开/关状态(证书吊销列表相关配置）：关闭
     */
    String CRL_AUTO_UPGRADE_CLOSE = "0";
    /**
     * 开关状态——开：1
     */
    String SWITCH_STATUS_OPENED = "1";
    /**
     * 开关状态——关：0
     */
    String SWITCH_STATUS_CLOSED = "0";
    /**
     * 配置值：系统默认库路径 默认值
     */
    String SYSTEM_DEFAULT_LIBRARY_PATH_DEFAULT = "0";

    /**
     * 是否是低版本，true标识低版本，false标识非低版本
     */
    String UPGRADE_LOW_VERSION_DEFAULT = "false";
    /**
     * 接口传递参数的true
     */
    String UPGRADE_LOW_VERSION_EFFECT = "true";

    /**
     * 是否是离线安装，true标识离线安装，false标识在线安装
     */
    String UPGRADE_OFFLINE_DEFAULT = "false";
    /**
     * 接口传递参数的true
     */
    String UPGRADE_OFFLINE_EFFECT = "true";
    /**
     * 混合模式功能HOUP引导页完成
     */
    String MIX_PAGE_GUIDE_FINISHED = "1";
    /**
     * ics功能HOUP引导页完成
     */
    String ICS_PAGE_GUIDE_FINISHED = "1";
    /**
     * 需要同步旧版本的ICSLite数据
     */
    String SYN_OLD_VER_APP_LIB_LOAD_PROGRESS_DATA = "1";

    /**
     * 不需要同步旧版本的ICSLite数据
     */
    String NOT_SYN_OLD_VER_APP_LIB_LOAD_PROGRESS_DATA = "0";

    /**
     * 默认允许加载的最大文档目录 默认为20万
     */
    String LOAD_LIB_DIRECTORY_FILES_MAX_NUM_DEFAULT = "200000";
    /**
     * 导出下载任务队列默认最大值
     */
    String EXPORT_DOWNLOAD_TASKS_MAX_NUM_DEFAULT = "10000";
}
