/*
 * Creates and returns the convert folder under userdata in the application root; both methods
 * build the same path.
 */
package com.huawei.support.icslite.business.docexport.helper;

import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 创建一些文件夹的辅助类
 *
 */
public class ExportTempHelper {

    /**
     * Returns true when the folder already exists. mkdir creates only the last level, so it
     * returns false if userdata is missing.
     */
    public static boolean initConvertTempDir() {
         String appRootDir = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator;
        final File convertDir = FileUtils.getFile(appRootDir + "userdata" + File.separator + "convert");
        if (convertDir.exists()) {
            return true;
        }
        return convertDir.mkdir();
    }

    public static String getConvertTempDir() {
        String appRootDir = IcsCommonServiceHandler.getInstance().getAppRootDir() + File.separator;
        return appRootDir + "userdata" + File.separator + "convert";
    }
}
