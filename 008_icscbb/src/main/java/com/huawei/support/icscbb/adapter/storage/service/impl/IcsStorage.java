/*
 * Spring-managed adapter that places the full-text index and nav data under the current NAS root
 * from NasManager, or under /dm/storageservice/ops1 when that root is blank. Example: root
 * /mnt/nas gives /mnt/nas/ics/index/, with a trailing slash. getNavPath and getJavaHomePath return
 * null here.
 */
package com.huawei.support.icscbb.adapter.storage.service.impl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.NasManager;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class IcsStorage implements IcsLiteStorageAdapter {
    private static final String DEFAULT_RESOURCE_PATH = "/dm/storageservice/ops1";
    private static final String INDEX_STORAGE_DIR = "/ics/index/";
    private static final String NAV_STORAGE_DIR = "/ics/nav/";

    @Override
    public String getIndexPath() {
        return getResourcePath() + INDEX_STORAGE_DIR;
    }

    @Override
    public String getNavPath() {
        return null;
    }

    @Override
    public String getIcsNavPath() {
        return getResourcePath() + NAV_STORAGE_DIR;
    }

    @Override
    public String getJavaHomePath() {
        return null;
    }

    private String getResourcePath() {
        // Read on each call rather than cached, so it reflects NasManager once its initialization
        // has run.
        String resourcePath = NasManager.getCurrentNasPath();
        if (StringUtils.isBlank(resourcePath)) {
            return DEFAULT_RESOURCE_PATH;
        }
        return resourcePath;
    }
}
