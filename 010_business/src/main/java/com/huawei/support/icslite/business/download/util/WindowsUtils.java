/*
 * Opens a downloaded file's location for the user. openFileByPath first tries the Explorer route
 * in WindowsFolderOpener; when that is rejected or fails, it falls back to the desktop opener on
 * the file's parent folder. desktopOpenFile climbs to the nearest existing ancestor, so a deleted
 * file still opens the closest folder that remains.
 */
package com.huawei.support.icslite.business.download.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * windows下的工具类
 *
 */
public class WindowsUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(WindowsUtils.class);

    /**
     * 在资源管理器中打开文件所在目录
     * @param path 文件路径
     * @param file 路径对应的文件
     * @return true 打开成功， false 打开失败
     */
    public static boolean openDirByPath(String path, File file){
        // Short-circuits: a missing file, or a path of 244 characters or more, returns false
        // without launching anything.
        return file.exists() && path.length() < 244 && WindowsFolderOpener.openFolderWithFileSelected(path);
    }

    /**
     * 打开文件或打开文件所在目录
     * @param path 文件路径
     * @return true 打开成功， false 打开失败
     */
    public static boolean openFileByPath(String path){
        File file = FileUtils.getFile(path);
        if (WindowsUtils.openDirByPath(path, file)) {
            return true;
        }

        // The fallback opens the parent folder, not the file itself, so it never launches the
        // downloaded file.
        return desktopOpenFile(file.getParentFile());
    }

    /**
     * 打开Windows系统下的文件或者文件所在目录
     * @param file Windows系统下的文件
     * @return true 打开成功， false 打开失败
     */
    public static boolean desktopOpenFile(File file) {
        while (!file.exists() && file.getParentFile() != null) {
            // 向上查找最近的已存在目录
            file = file.getParentFile();
        }

        if (!file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "File not exists and file's folder not exists, the path is {0}.", file.getPath());
            return false;
        }
        try {
            Desktop desktop = Desktop.getDesktop();
            desktop.open(file);
            return true;
        } catch (IOException exception) {
            CodeCCUtils.INSTANCE.errorLog(log, "Open file is error", exception);
        }
        return false;
    }

}
