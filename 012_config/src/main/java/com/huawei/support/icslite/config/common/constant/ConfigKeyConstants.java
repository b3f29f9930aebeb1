package com.huawei.support.icslite.config.common.constant;

/**
 * 配置key的常量类
 *
 */
public interface ConfigKeyConstants {
    /**
     * 系统语言配置常量
     */
    String SYSTEM_LANG = "system.lang";
    /**
     * 系统资源文件路径常量
     */
    String SYSTEM_RESOURCE_PATH = "system.resourcePath";
    /**
     * 服务器域名后缀常量
     */
    String SERVER_DOMAIN_SUFFIX = "server.domain.suffix";
    /**
     * HTTP端口号常量
     */
    String SYSTEM_HTTP_PORT = "system.http.port";
    /**
     * 旧版App库浏览提示常量
     */
    String SYSTEM_OLDAPP_LIBRARY_TIPS = "system.oldApp.LibraryTips";
    /**
     * 打开HTTP IP地址常量
     */
    String SYSTEM_OPEN_HTTPIP = "system.open.httpIpInfo";
    /**
     * 桌面快捷方式常量
     */
    String SYSTEM_DESKTOP_SHORTCUT = "system.desktop.shortcut";
    /**
     * 上次打开的ICS应用路径
     */
    String SYSTEM_LAST_ICS_APP_PATH = "system.lastIcsAppPath";
    /**
     * 上次打开的HDX app路径
     */
    String SYSTEM_LAST_HDX_APP_PATH = "system.lastHdxAppPath";
    /**
     * 系统支持场景
     */
    String SYSTEM_ICS_SCENE = "system.ics.scene";
    /**
     * 默认库路径常量
     */
    String SYSTEM_DEFAULT_LIBRARY_PATH = "system.defaultLibraryPath";

    /**
     * 自定义默认库路径常量
     */
    String CUSTOM_DEFAULT_LIBRARY_PATH = "custom.defaultLibraryPath";
    /**
     * 配置参数：系统体验模式
     */
    String SYSTEM_EXPERIENCE_MODE = "system.experience.mode";
    /**
     * 配置参数：旧配置文件迁移
     */
    String SYSTEM_OLD_CONFIG_MIGRATED = "system.old.config.migrated";
    /**
     * 网络状态
     */
    String SYSTEM_NETWORK_STATUS = "system.network.status";
    /**
     * 证书校验开/关状态
     */
    String SYSTEM_CERT_VERIFY_SWITCH_STATUS = "system.cert.verify.switch.status";
    /**
     * 最大并发下载数
     */
    String DOWNLOAD_MAX_CONCURRENCY_NUM = "download.max.concurrency.number";
    /**
     * 配置参数：下载失败重试最大次数V2版本
     */
    String DOWNLOAD_MAX_RETRY_TIMES_V2 = "download.max.retry.times.v2";
    /**
     * 配置参数：保留原始库状态
     */
    String DOWNLOAD_REMAIN_ORIGIN_LIB_STATUS = "download.remain.origin.lib.status";
    /**
     * 配置参数：下载速率控制
     */
    String DOWNLOAD_SPEED_CONTROL_TYPE = "download.speed.control.type";
    /**
     * 配置参数：下载速率
     */
    String DOWNLOAD_MAX_SPEED = "download.max.speed";
    /**
     * 配置参数: 下载速率类型
     */
    String DOWNLOAD_SPEED_TYPE = "download.speed.type";
    /**
     * 下载文件保存路径
     */
    String DOWNLOAD_FILE_SAVE_PATH = "download.file.savepath";
    /**
     * 证书吊销列表更新状态:0, 1
     */
    String CRL_UPDATESTATUS = "crl.updateStatus";
    /**
     * 证书吊销列表版本
     */
    String CRL_VERSION = "crl.version";
    /**
     * 证书吊销列表最后修改时间
     */
    String CRL_LASTMODIFY_DATE = "crl.lastModifyDate";
    /**
     * 配置参数：自动更新开/关状态（证书吊销列表相关配置）
     */
    String CRL_AUTO_UPGRADE = "crl.autoUpgrade";
    /**
     * 下载证书吊销列表地址
     */
    String CRL_DOWNLOADURL = "crl.download.Url";
    /**
     * 证书吊销列表文件保存路径
     */
    String CRL_DOWNLOAD_SAVEPATH = "crl.download.savepath";
    /**
     * 索引进程超时时间
     */
    String INDEX_PROCESS_TIMEOUT = "index.process.timeout";
    /**
     * 更新索引超时时间
     */
    String INDEX_PROCESS_UPDATE_TIMEOUT = "index.process.update.timeout";
    /**
     * HIS版本信息
     */
    String SYSTEM_HIS_VERSION = "system.his.version";
    /**
     * 索引进程CPU休眠时间
     */
    String INDEX_PROCESS_CPU_SLEEP_TIME = "index.process.cpu.sleep.time";

    /**
     * 索引更新修复标识
     */
    String INDEX_RECREATE_FLAG = "index.recreate.flag";
    /**
     * （索引）CPU占用率阈值
     */
    String INDEX_PROCESS_CPU_THRESHOLD = "index.process.cpu.threshold";
    /**
     * （索引）CPU占用率默认阈值
     */
    String INDEX_PROCESS_CPU_THRESHOLD_DEFAULT = "index.process.cpu.threshold.default";

    /**
     * 索引进程虚拟机初始堆内存
     */
    String INDEX_PROCESS_JVM_XMS = "index.process.env.jvm.xms";
    /**
     * 索引进程虚拟机最大堆内存
     */
    String INDEX_PROCESS_JVM_XMX = "index.process.env.jvm.xmx";
    /**
     * 支持的操作系统类型
     */
    String SUPPORT_SYSTEM_TYPE = "startup.support.system.type";
    /**
     * 下载控制 速度
     */
    String DOWNLOAD_CONTROL_SPEED = "download.control.speed";
    /**
     * 下载控制 类型
     */
    String DOWNLOAD_CONTROL_SPEED_TYPE = "download.control.speed.type";
    /**
     * 在线收藏夹最大收藏量
     */
    String ONLINE_FAVORITES_MAX_COUNT = "online.favorites.max.count";
    /**
     * 网络代理测试读取超时时间
     */
    String NETWORK_PROXY_TEST_READ_TIMEOUT = "network.proxy.test.read.timeout";
    /**
     * 网络代理测试连接超时时间
     */
    String NETWORK_PROXY_TEST_CONNECT_TIMEOUT = "network.proxy.test.connect.timeout";
    /**
     * 在线收藏夹自动升级
     */
    String ONLINE_FAVORITES_AUTO_UPGRADE = "online.favorites.autoUpgrade";
    /**
     * 自动登录开关状态
     */
    String AUTH_CS_AUTO_LOGIN_SWITCH_STATUS = "auth.cs.auto.login.switch.status";
    /**
     * Property key for the auto-login dialog reminder setting, next to the auto-login switch key
     * above. Every field in this interface is implicitly public static final and a compile-time
     * constant, so callers inline the string. A changed value takes effect in other classes only
     * after they are recompiled, and values already saved under the old key no longer match.
     */
    String AUTH_CS_AUTO_LOGIN_DIALOG_REMIND = "auth.cs.auto.login.dialog.remind";
    /**
     * Property key for the administrator dialog reminder setting. The string itself is the stored
     * name in the properties file, so changing it orphans previously saved values.
     */
    String USER_ADMIN_DIALOG_REMIND = "user.admin.dialog.remind";
    /**
     * Property key for the permission dialog reminder signal. Like the two keys above, it is read
     * and written by this exact string.
     */
    String PERMISSION_DIALOG_REMIND_SIGNAL = "permission.dialog.remind.signal";
    /**
     * （预览子进程）虚拟机初始堆内存
     */
    String PREVIEW_PROCESS_JVM_XMS = "preview.process.env.jvm.xms";
    /**
     * （预览子进程）虚拟机最大堆内存
     */
    String PREVIEW_PROCESS_JVM_XMX = "preview.process.env.jvm.xmx";
    /**
     * （文档预览子进程）超时时间配置项名称
     */
    String PREVIEW_PROCESS_TIMEOUT = "preview.process.timeout";
    /**
     * （导出子进程）虚拟机初始堆内存
     */
    String EXPORT_PROCESS_JVM_XMS = "export.process.env.jvm.xms";
    /**
     * （导出子进程）虚拟机最大堆内存
     */
    String EXPORT_PROCESS_JVM64_XMX = "export.process.env.jvm64.xmx";
    /**
     * （文档导出子进程）超时时间配置项名称
     */
    String EXPORT_PROCESS_TIMEOUT_NAME = "export.process.timeout";
    /**
     * （库对比子进程）虚拟机初始堆内存
     */
    String LIB_COMPARE_PROCESS_JVM_XMS = "lib.compare.process.env.jvm.xms";
    /**
     * （库对比子进程）虚拟机最大堆内存
     */
    String LIB_COMPARE_PROCESS_JVM_XMX = "lib.compare.process.env.jvm.xmx";
    /**
     * （库对比子进程）超时时间配置项名称
     */
    String LIB_COMPARE_PROCESS_TIMEOUT_NAME = "lib.compare.process.timeout";
    /**
     * 导出网页链接地址
     */
    String EXPORT_WEBSITE_LINK_URL = "export.website.link.url";
    /**
     * 导出邮件地址
     */
    String EXPORT_MAIL_LINK_URL = "export.mail.link.url";
    /**
     * HOUP业务默认场景，用于主页引导图选择展示
     */
    String SYSTEM_HOUP_BUSINESS_DEFAULT = "system.houp.business.default";
    /**
     * 系统操作位数配置项
     */
    String SYSTEM_OPERATE_BITS = "system.operate.bits";
    /**
     * icslite是否低版本安装
     */
    String IS_LOW_VERSION = "isLowVersion";
    /**
     * icslite是否离线安装
     */
    String IS_OFFLINE = "isOffline";
    /**
     * 离线上次启动时间
     */
    String INIT_OFFLINE_TIME_KEY = "offlineTime";
    /**
     * 默认主页面配置项
     */
    String DEFAULT_HOME_PAGE = "default.home.page";
    /**
     * 支持功能HOUP引导图
     */
    String MIX_PAGE_GUIDE_STATUS = "mix.page.guide.status";
    /**
     * 纯库场景HOUP引导图
     */
    String ICS_PAGE_GUIDE_STATUS = "ics.page.guide.status";
    /**
     * OOM时自动生成堆转储文件的JVM参数
     */
    String MEMORY_ENABLE_JAVA_OPTS_HEAP_DUMP = "-XX:+HeapDumpOnOutOfMemoryError";
    /**
     * 是否需要同步旧版本APP的库加载进度数据
     */
    String IS_NEED_SYN_OLD_VER_APP_LIB_LOAD_PROGRESS_DATA = "isNeedSynOldVerAPPLibLoadProgressData";
    /**
     * vf索引加载优先级类型
     */
    String VF_LOAD_INDEX_PRIORITY_TYPE = "vfLoadIndexPriorityType";
    /**
     * 允许加载的最大文档目录 默认为20万
     */
    String LOAD_LIB_DIRECTORY_FILES_MAX_NUM = "load.lib.directory.files.max.num";
    /**
     * 电力站点定制版本，加载ICS库的标识
     */
    String SITE_POWER_ICS_LIB_SYMBOL = "site.power.ics.lib.symbol";
    /**
     * 内容安全策略（CSP）配置内容
     */
    String CSP_CONTENT = "content.security.policy.content";
    /**
     * 系统管理员启动标识
     */
    String SYSTEM_ADMIN_STARTUP_FLAG = "system.admin.startup.flag";
    /**
     * ICS Lite在托盘启动的时间戳
     */
    String ICS_LITE_TRAY_STARTUP_TIMESTAMP = "system.tray.startup.timestamp";
    /**
     * 旧derby数据迁移状态
     */
    String SYSTEM_OLD_DERBY_DATA_MIGRATED = "system.old.derby.data.migrated";
    /**
     * vf索引 路径
     */
    String VF_SAVE_PATH = "vf.file.savepath";
    /**
     * 导出下载任务队列最大值
     */
    String EXPORT_DOWNLOAD_TASKS_MAX_NUM = "export.download.tasks.max.num";
    /**
     * ICS 放置的融合包是否是第一次加载
     */
    String ICS_FUSION_PACKAGE_FIRST_LOAD = "ics.fusion.package.first.load";
    /**
     * 下载单个任务分片大小
     */
    String DOWNLOAD_SINGLE_SPLIT_SIZE = "download.single.split.size";
    /**
     * 关注产品列表
     */
    String FOLLOW_PRODUCT_LIST = "follow.product.list";

    /**
     * 产品支持文档下载的url
     */
    String ICSLITE_SUPPORT_DOWNLOAD_URL = "icslite.support.download.url";
    /**
     * 文档节点信息查询的url
     */
    String ICSLITE_DOC_NODE_INFO_QUERY_URL = "icslite.doc.node.info.query.url";

    /**
     * 直接下载是否显示
     */
    String DIRECT_DOWNLOAD_IS_SHOW = "direct.download.is.show";

    /**
     * 配置参数：下载缓冲区大小
     */
    String DOWNLOAD_BUFFER_SIZE = "download.buffer.size";

    /**
     * 配置参数：下载写文件是否使用文件通道
     */
    String DOWNLOAD_USE_FILE_CHANNEL = "download.use.file.channel";
}
