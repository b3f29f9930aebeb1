package com.huawei.support.icslite.business.common.constant;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

/**
 * UrlData通用常量池
 */
public interface UrlDataConstants {

    /**
     * 域名key
     */
    String DOMAIN = "Domain";

    /**
     * 升级的url
     */
    String URL_UPGRADE = "UrlUpgrade";

    /**
     * code
     */
    String CODE = "code";

    /**
     * 中国站点域名后缀
     */
    String HUAWEI_HOST_CN = ".vendor-cn.example";

    /**
     * 俄罗斯站点域名后缀
     */
    String HUAWEI_HOST_RU = ".vendor-ru.example";

    /**
     * url 域名key, 取域名地址映射关系
     */
    String SUPPORT_DOMAIN_KEY = StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance()
        .get("domain.switch.name"), "SUPPORT.NGINX");

    /**
     * url 论坛域名key, 取域名地址映射关系
     */
    String FORUM_DOMAIN_KEY = "FORUM.NGINX";

    /**
     * 资源库域名key, 取域名地址映射关系
     */
    String DOWNLOAD_DOMAIN_KEY = "DOWNLOAD.NGINX";

    /**
     * url 域名key, 取域名地址映射关系
     */
    String HOUP_DOMAIN_KEY = StringUtils.defaultIfBlank(ConfigServiceHandler.getInstance()
        .get("domain.switch.name"), "HOUP.NGINX");

    /**
     * url 域名key, 取域名地址映射关系
     */
    String HOUP_DOWNLOAD_DOMAIN_KEY = "HOUP.DOWNLOAD.NGINX";

    /**
     * url 域名key, 取域名地址映射关系
     */
    String HOUP_ISSUE_DOMAIN_KEY = "HOUP.ISSUE.NGINX";
    /**
     * uniportal前缀
     */
    String UNIPORTAL_DOMAIN_KEY = "UNIPORTAL.NGINX";

    /**
     * 域名后缀
     */
    String HOST_DOMAIN = ConfigServiceHandler.getInstance().get("server.domain.suffix");

    /**
     * 用户反馈邮箱地址
     */
    String ICSLITE_FEEDBACK_URL = "icslite.feedback.url";

    /**
     * 校验获取url路径zip包的签名
     */
    String ICSLITE_VERIFY_STATUS = "icslite.verify.status";

    /**
     * 日志标识常量
     */
    String MODULE_BUSINESS_COMMON = "icslite-business-common";

    /**
     * 长期离线时间阈值key
     */
    String OFFLINE_OVER_DAY_KEY = "longOfflineTime";

    /**
     * 长期离线时间阈值默认值
     */
    String OFFLINE_OVER_DAY_DEFAULT_VALUE = "90";

    /**
     * 分隔符
     */
    String SEPARATOR_CHARACTER = ";";

    /**
     * 软件模块名
     */
    String SOFTWARE_GUIDE_PREFIX = "icslite.software.guide.";
}
