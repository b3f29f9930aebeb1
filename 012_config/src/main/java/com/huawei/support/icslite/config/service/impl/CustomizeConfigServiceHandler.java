/*
 * Exposes customization settings read through ConfigServiceHandler.get. The filter, interceptor,
 * tray-name and schedule lists and the granulation name are read once at class initialization, so
 * later config changes are not seen by those getters. The download-permission flag and the home
 * switch list are read again on each call.
 */
package com.huawei.support.icslite.config.service.impl;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.config.common.constant.CustomizeConfigKeyConstants;
import com.huawei.support.icslite.config.service.CustomizeConfigService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * CustomizeConfig,inIcsLite, some special customize config items,
 * can change by modified in icsLiteConfig.properties.
 *
 */
public class CustomizeConfigServiceHandler implements CustomizeConfigService {
    private static final List<String> EXCLUDE_FILTERS = getSplitList(CustomizeConfigKeyConstants.EXCLUDE_FILTERS);
    private static final List<String> EXCLUDE_INTERCEPTORS =
        getSplitList(CustomizeConfigKeyConstants.EXCLUDE_INTERCEPTORS);
    private static final List<String> EXCLUDE_TRAY_NAMES = getSplitList(CustomizeConfigKeyConstants.EXCLUDE_TRAY_NAMES);
    private static final List<String> SCHEDULE_INCLUDE_LIST =
        getSplitList(CustomizeConfigKeyConstants.SCHEDULE_INCLUDE_LIST);
    private static final String GRANULATION_NAME = ConfigServiceHandler.getInstance()
        .get(CustomizeConfigKeyConstants.GRANULATION_NAME);

    /**
     * 单例获取方法.
     *
     * @return  customizeConfigServiceHandler
     */
    public static CustomizeConfigServiceHandler getInstance() {
        return CustomizeConfigServiceHandlerHolder.INSTANCE;
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b", and names must match an
     * entry exactly. A blank or rejected value gives an immutable empty list; otherwise the list
     * is fixed-size.
     */
    private static List<String> getSplitList(String key) {
        String customizeConfigValue = ConfigServiceHandler.getInstance().get(key);
        if (StringUtils.isBlank(customizeConfigValue)) {
            return Collections.emptyList();
        }
        return Arrays.asList(customizeConfigValue.split(","));
    }

    @Override
    public String getGranulationName() {
        return GRANULATION_NAME;
    }

    @Override
    public String getAppName() {
        // Falls back to the default name when the granulation name is blank, including when get
        // returned "" for a missing or illegal value.
        return StringUtils
            .defaultIfBlank(CustomizeConfigServiceHandler.getInstance().getGranulationName(),
                CustomizeConfigKeyConstants.GRANULATION_DEFAULT_NAME);
    }

    @Override
    public boolean checkExcludeFilter(String filterName) {
        return EXCLUDE_FILTERS.contains(filterName);
    }

    @Override
    public boolean checkExcludeInterceptor(String interceptorName) {
        return EXCLUDE_INTERCEPTORS.contains(interceptorName);
    }

    @Override
    public boolean checkIncludeSchedule(String scheduleKey) {
        return SCHEDULE_INCLUDE_LIST.contains(scheduleKey);
    }

    @Override
    public boolean isIgnoreDownloadPermission() {
        // The flag counts only when a granulation name is set, and then only for the exact value
        // "1"; "true" gives false.
        if (StringUtils.isBlank(getGranulationName())) {
            return false;
        }

        return StringUtils.equals(ConfigServiceHandler.getInstance()
            .get(CustomizeConfigKeyConstants.SOFT_DOWNLOAD_IGNORE_PERMISSION), "1");
    }

    @Override
    public List<String> getExcludeTrayNames() {
        return EXCLUDE_TRAY_NAMES;
    }

    @Override
    public List<String> getHomeSwitchList() {
        // When the value is missing or rejected, get returns "", which splits into a one-element
        // list holding "" rather than an empty list.
        return Arrays.asList(ConfigServiceHandler.getInstance().get(CustomizeConfigKeyConstants.HOME_SWITCH_LIST)
            .split(","));
    }

    private static class CustomizeConfigServiceHandlerHolder {
        private static final CustomizeConfigServiceHandler INSTANCE = new CustomizeConfigServiceHandler();
    }
}
