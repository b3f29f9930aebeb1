package com.huawei.support.icslite.config.service;

import java.util.List;

/**
 * CustomizeConfig,inIcsLite, some special customize config items,
 * can change by modified in icsLiteConfig.properties.
 *
 */
public interface CustomizeConfigService {

    /**
     * get granulation name.
     *
     * @return  granulationName
     */
    String getGranulationName();

    /**
     * get application name, if not set, default like ics lite.
     *
     * @return appName
     */
    String getAppName();

    /**
     * check whether filter name exclude.
     *
     * @param filterName filter name which need checked.
     * @return whether exclude
     */
    boolean checkExcludeFilter(String filterName);

    /**
     * check whether interceptor name exclude.
     *
     * @param interceptorName interceptor name which need checked.
     * @return whether exclude
     */
    boolean checkExcludeInterceptor(String interceptorName);

    /**
     * check whether schedule key list include.
     *
     * @param scheduleKey schedule key which need checked.
     * @return whether include
     */
    boolean checkIncludeSchedule(String scheduleKey);

    /**
     * check whether download permission check is ignored.
     *
     * @return whether ignored
     */
    boolean isIgnoreDownloadPermission();

    /**
     * get exclude tray names.
     *
     * @return excludeTrayNames
     */
    List<String> getExcludeTrayNames();

    /**
     * 获取主页悬浮按钮配置清单.
     *
     * @return  主页悬浮按钮配置清单
     */
    List<String> getHomeSwitchList();
}
