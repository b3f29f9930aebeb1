package com.huawei.support.icslite.config.common.constant;

/**
 * 功能描述-配置属性key常量
 */
public interface ConfigKeyConstants {
    /**
     * 语言
     */
    String SYSTEM_LANG = "system.lang";

    /**
     * 资源路径
     */
    String SYSTEM_RESOURCE_PATH = "system.resourcePath";

    /**
     * http服务的端口
     */
    String SYSTEM_HTTP_PORT = "system.http.port";

    /**
     * sdk环境提示重要提升是否显示
     */
    String SYSTEM_OLDAPP_LIBRARY_TIPS = "system.oldApp.LibraryTips";

    /**
     * httpip信息
     */
    String SYSTEM_OPEN_HTTPIP = "system.open.httpIpInfo";

    /**
     * 系统属性是否创建过桌面快捷方式
     */
    String SYSTEM_DESKTOP_SHORTCUT = "system.desktop.shortcut";

    /**
     * 近期ics报表
     */
    String SYSTEM_LAST_ICS_APP_PATH = "system.lastIcsAppPath";

    /**
     * 近期hdx报表
     */
    String SYSTEM_LAST_HDX_APP_PATH = "system.lastHdxAppPath";

    /**
     * lite的场景，SUPPORT,SUPPORTE
     */
    String SYSTEM_ICS_SCENE = "system.ics.scene";

    /**
     * 系统默认库路径。0：国内，1：禁运库，2：开放库
     */
    String SYSTEM_DEFAULT_LIBRARY_PATH = "system.defaultLibraryPath";

    /**
     * 自定义的默认库路径
     */
    String CUSTOM_DEFAULT_LIBRARY_PATH = "custom.defaultLibraryPath";

    /**
     * 体验迭代模式参数。0：默认资源版本。1：仅修改使用概览，2：正式版
     */
    String SYSTEM_EXPERIENCE_MODE = "system.experience.mode";

    /**
     * 存量配置信息迁移标记
     */
    String SYSTEM_OLD_CONFIG_MIGRATED = "system.old.config.migrated";

    /**
     * 存量算法加密数据迁移标记
     */
    String SYSTEM_OLD_ENCRYPT_DATA_MIGRATED = "system.old.encryptData.migrated";

    /**
     * 启动时，是否使用代理标记
     */
    String SYSTEM_NETWORK_STATUS = "system.network.status";


    /**
     * 证书验证开关状态
     */
    String SYSTEM_CERT_VERIFY_SWITCH_STATUS = "system.cert.verify.switch.status";

    /**
     * 下载最大并发数
     */
    String DOWNLOAD_MAX_CONCURRENCY_NUM = "download.max.concurrency.number";

    /**
     * 最大重试次数
     */
    String DOWNLOAD_MAX_RETRY_TIMES = "download.max.retry.times";

    /**
     * 最大下载速度
     */
    String DOWNLOAD_MAX_SPEED = "download.max.speed";

    /**
     * 控制网速单位
     */
    String DOWNLOAD_SPEED_TYPE = "download.speed.type";

    /**
     * 下载文件保存路径
     */
    String DOWNLOAD_FILE_SAVE_PATH = "download.file.savepath";

    /**
     * CRL更新状态（0-更新失败，1-更新成功）
     */
    String CRL_UPDATESTATUS = "crl.updateStatus";

    /**
     * CRL版本
     */
    String CRL_VERSION = "crl.version";

    /**
     * CRL最后修改时间
     */
    String CRL_LASTMODIFY_DATE = "crl.lastModifyDate";

    /**
     * CRL自动更新开关（0-关闭，1-打开）
     */
    String CRL_AUTO_UPGRADE = "crl.autoUpgrade";

    /**
     * CRL下载地址
     */
    String CRL_DOWNLOADURL = "crl.download.Url";

    /**
     * CRL保存路径
     */
    String CRL_DOWNLOAD_SAVEPATH = "crl.download.savepath";

    /**
     * 索引超时时间
     */
    String INDEX_PROCESS_TIMEOUT = "index.process.timeout";

    /**
     * 更新索引超时时间
     */
    String INDEX_PROCESS_UPDATE_TIMEOUT = "index.process.update.timeout";

    /**
     * 当前HIS版本
     */
    String SYSTEM_HIS_VERSION = "system.his.version";

    /**
     * 单个cpu线程休眠时间
     */
    String INDEX_PROCESS_CPU_SLEEP_TIME = "index.process.cpu.sleep.time";

    /**
     * 索引是否重建标志
     */
    String INDEX_RECREATE_FLAG = "index.recreate.flag";

    /**
     * 索引进程内核占用率
     */
    String INDEX_PROCESS_CPU_THRESHOLD = "index.process.cpu.threshold";

    /**
     * 索引进程内核占用率默认值
     */
    String INDEX_PROCESS_CPU_THRESHOLD_DEFAULT = "index.process.cpu.threshold.default";

    /**
     * 索引进程jvm最小内存
     */
    String INDEX_PROCESS_JVM_XMS = "index.process.env.jvm.xms";

    /**
     * 索引进程jvm最大内存
     */
    String INDEX_PROCESS_JVM_XMX = "index.process.env.jvm.xmx";

    /**
     * 界面展示系统种类
     */
    String SUPPORT_SYSTEM_TYPE = "startup.support.system.type";

    /**
     * 控制网速属性
     */
    String DOWNLOAD_CONTROL_SPEED = "download.control.speed";

    /**
     * 控制网速单位
     */
    String DOWNLOAD_CONTROL_SPEED_TYPE = "download.control.speed.type";

    /**
     * 收藏数量
     */
    String ONLINE_FAVORITES_MAX_COUNT = "online.favorites.max.count";

    /**
     * 读超时
     */
    String NETWORK_PROXY_TEST_READ_TIMEOUT = "network.proxy.test.read.timeout";

    /**
     * 连接超时
     */
    String NETWORK_PROXY_TEST_CONNECT_TIMEOUT = "network.proxy.test.connect.timeout";

    /**
     * 知识库自动更新开关（0-关闭，1-打开）
     */
    String ONLINE_FAVORITES_AUTO_UPGRADE = "online.favorites.autoUpgrade";

    /**
     * 自动登陆配置开关
     */
    String AUTH_CS_AUTO_LOGIN_SWITCH_STATUS = "auth.cs.auto.login.switch.status";

    /**
     * 是否弹窗提醒
     */
    String AUTH_CS_AUTO_LOGIN_DIALOG_REMIND = "auth.cs.auto.login.dialog.remind";

    /**
     * 预览进程jvm最小内存
     */
    String PREVIEW_PROCESS_JVM_XMS = "preview.process.env.jvm.xms";

    /**
     * 预览进程jvm最大内存
     */
    String PREVIEW_PROCESS_JVM_XMX = "preview.process.env.jvm.xmx";

    /**
     * 预览超过的限制时长
     */
    String PREVIEW_PROCESS_TIMEOUT = "preview.process.timeout";

    /**
     * 导出程序最小内存
     */
    String EXPORT_PROCESS_JVM_XMS = "export.process.env.jvm.xms";

    /**
     * 导出进程最大内存
     */
    String EXPORT_PROCESS_JVM_XMX = "export.process.env.jvm.xmx";

    /**
     * 导出程序超过的限制时长
     */
    String EXPORT_PROCESS_TIMEOUT_NAME = "export.process.timeout";

    /**
     * 嵌入支持网站预览链接url
     */
    String EXPORT_WEBSITE_LINK_URL = "export.website.link.url";

    /**
     * 嵌入邮件预览链接url
     */
    String EXPORT_MAIL_LINK_URL = "export.mail.link.url";

    /**
     * 业务定制默认值标志
     */
    String SYSTEM_HOUP_BUSINESS_DEFAULT = "system.houp.business.default";

    /**
     * 系统运行位数
     */
    String SYSTEM_OPERATE_BITS = "system.operate.bits";

    /**
     * 低版本
     */
    String IS_LOW_VERSION = "isLowVersion";

    /**
     * 是否离线
     */
    String IS_OFFLINE = "isOffline";

    /**
     * 初始化离线时间时的key
     */
    String INIT_OFFLINE_TIME_KEY = "offlineTime";

    /**
     * 默认主页选择
     */
    String DEFAULT_HOME_PAGE = "default.home.page";
}
