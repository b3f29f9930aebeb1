/*
 * Works out, once per JVM, the application root directory and the web app directory from where
 * this class was loaded. The lazily built singleton's constructor takes that location from
 * getProjectBinPath and then strips trailing path segments with getPath. It removes two segments
 * for the tray or upgrader jars and six otherwise to get the root, and three to get the web app
 * path. If no location is found, both fields stay null.
 */
package com.huawei.support.icscbb.adapter.storage.resource;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import lombok.Getter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class PathResourceInitHandler {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PathResourceInitHandler.class);

    /**
     * Each position is one less than the number of segments removed, because getPath drops levels
     * + 1 segments.
     */
    private static final int SUB_TOMCAT_POS = 5;
    private static final int SUB_TRAY_POS = 1;
    private static final int EOF = -1;
    private static final int SUB_APP_POS = 2;
    private static final String ICS_LITE_TRAY_JAR = "icsLiteTray.jar";
    private static final String ICS_LITE_UPGRADER_JAR = "icsLiteUpgrade.jar";

    @Getter
    private String appRootDir;

    @Getter
    private String webAppPath;

    private PathResourceInitHandler() {
        initAppRootDirAndWebApp();
    }

    /**
     * 设置appRootDir和webAppPath的值
     */
    private void initAppRootDirAndWebApp() {
        String projectBinPath = getProjectBinPath();
        // 判断是否存在common，报错
        if (StringUtils.isBlank(projectBinPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The ics common is not exists.");
            return;
        }

        String baseDir;
        // 托盘或升级程序的jar运行时，取bin的父目录为应用安装目录
        if (Strings.CS.endsWithAny(projectBinPath, ICS_LITE_TRAY_JAR, ICS_LITE_UPGRADER_JAR)) {
            baseDir = getPath(projectBinPath, SUB_TRAY_POS);
        } else {
            baseDir = getPath(projectBinPath, SUB_TOMCAT_POS);
        }

        // A trailing separator is appended so callers can join file names to it directly.
        webAppPath = getPath(projectBinPath, SUB_APP_POS) + File.separator;
        appRootDir = baseDir;
    }

    public static PathResourceInitHandler getInstance() {
        return PathResourceInitHandlerHolder.INSTANCE;
    }

    private static class PathResourceInitHandlerHolder {
        /**
         * The JVM initializes this holder once, on the first getInstance call, so the
         * constructor's path work runs only then.
         */
        private static final PathResourceInitHandler INSTANCE = new PathResourceInitHandler();
    }

    public String getProjectBinPath() {
        // 从当前类获取路径
        URL url = PathResourceInitHandler.class.getProtectionDomain().getCodeSource().getLocation();

        // 获取固定路径
        String filePath = "";
        try {
            // Literal plus signs are escaped to %2B first because URLDecoder would otherwise turn
            // them into spaces.
            filePath = URLDecoder.decode(Strings.CS.replace(url.getPath(), "+", "%2B"), StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Path unsupportedEncodingException.", e);
        }
        // 路径转换成file对象
        File file = FileUtils.getFile(filePath);
        if (file == null) {
            return "";
        }
        // 如果文件不为空，规范化路径
        try {
            // Canonicalizing resolves dot segments and links; if it fails, the decoded path is
            // returned unchanged.
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Path canonical.", e);
        }

        return filePath;
    }


    /**
     * 向上截去levels + 1级路径，分隔符不足时返回null
     */
    public String getPath(String path, int levels) {
        // Trace: /a/b/c/d with levels 1 loops twice, cutting at the last separator each time,
        // giving /a/b/c and then /a/b.
        String result = path;
        for (int index = 0; index <= levels; index++) {
            // 查找最后一级分隔符号
            int lastFirst = result.lastIndexOf(File.separator);
            if (lastFirst == EOF) {
                return null;
            }

            // 去掉文件名
            result = result.substring(0, lastFirst);
        }

        return result;
    }
}
