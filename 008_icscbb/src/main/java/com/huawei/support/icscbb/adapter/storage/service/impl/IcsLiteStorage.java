/*
 * Builds the lite edition's storage paths beneath the application root taken from
 * PathResourceInitHandler: resource, resource/hdx, resource/ics and jre. Example: root /opt/app
 * gives index path /opt/app/resource and nav path /opt/app/resource/hdx. The resource-based paths
 * collapse to an empty string when the root is blank.
 */
package com.huawei.support.icscbb.adapter.storage.service.impl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.resource.PathResourceInitHandler;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class IcsLiteStorage implements IcsLiteStorageAdapter {
    @Override
    public String getIndexPath() {
        return getResourcePath();
    }

    @Override
    public String getNavPath() {
        String resPath = getResourcePath();
        // Checked so a blank root yields an empty string rather than a bare suffix such as /hdx.
        if (StringUtils.isBlank(resPath)) {
            return "";
        }
        return resPath + File.separator + "hdx";
    }

    @Override
    public String getIcsNavPath() {
        String resPath = getResourcePath();
        if (StringUtils.isBlank(resPath)) {
            return "";
        }
        return resPath + File.separator + "ics";
    }

    @Override
    public String getJavaHomePath() {
        return PathResourceInitHandler.getInstance().getAppRootDir() + File.separator + "jre";
    }

    private String getResourcePath() {
        // return resource 路径
        String appPath = PathResourceInitHandler.getInstance().getAppRootDir();
        if (StringUtils.isBlank(appPath)) {
            return "";
        }
        return appPath + File.separator + "resource";
    }
}
