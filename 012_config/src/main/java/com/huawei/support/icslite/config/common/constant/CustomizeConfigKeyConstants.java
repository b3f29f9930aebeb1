package com.huawei.support.icslite.config.common.constant;

/**
 * 定制化icsLiteConfig.properties配置文件中的Key
 *
 */
public interface CustomizeConfigKeyConstants {
    /**
     * 定制化类型名称
     */
    String GRANULATION_NAME = "granulation.name";

    /**
     * 定制化的过滤器名称 多个以","分割
     */
    String EXCLUDE_FILTERS = "exclude.filters";

    /**
     * 定制化的拦截器
     */
    String EXCLUDE_INTERCEPTORS = "exclude.interceptors";

    /**
     * 定制化托盘生成类的类名 多个以","分割
     */
    String EXCLUDE_TRAY_NAMES = "exclude.tray.names";

    /**
     * HOME界面栏目开关
     */
    String HOME_SWITCH_LIST = "home.switch.list";

    /**
     * 定制名称为HIS/ICS Lite的值
     */
    String GRANULATION_DEFAULT_NAME = "ICS Lite";

    /**
     * 定制名称值为XLite
     */
    String GRANULATION_SICARRIER_NAME = "XLite";

    /**
     * 更新邮箱
     */
    String UPDATE_EMAIL = "update.email";

    /**
     * 远程控制证书
     */
    String REMOTE_CONTROL_CERTIFICATE = "remote.control.certificate";

    /**
     * 域名切换名称
     */
    String DOMAIN_SWITCH_NAME = "domain.switch.name";

    /**
     * 反馈邮件mailto地址
     */
    String FEEDBACK_EMAIL_MAILTO = "feedback.email.mailto";

    /**
     * 反馈邮件
     */
    String FEEDBACK_EMAIL = "feedback.email";

    /**
     * 定制化包含的日程列表
     */
    String SCHEDULE_INCLUDE_LIST = "schedule.include.list";

    /**
     * 软件下载忽略权限的配置项
     */
    String SOFT_DOWNLOAD_IGNORE_PERMISSION = "soft.download.ignore.permission";

}
