/*
 * Works out the application's root and web-app directories from the location this class was loaded
 * from. A lazily created singleton computes both once in its constructor. getProjectBinPath
 * decodes and canonicalizes the code-source location, and getPath strips trailing segments from
 * it. How many segments are stripped for the root depends on whether the location ends in one of
 * two named jar files, and both values stay null if the location comes back blank.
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

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * path resource
 */
public class PathResourceInitHandler {
    // 日志实例
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PathResourceInitHandler.class);

    /**
     * Strips six trailing segments; e.g. /srv/tomcat/webapps/app/WEB-INF/lib/x.jar becomes /srv.
     */
    private static final int SUB_TOMCAT_POS = 5;

    /**
     * Strips two segments, e.g. /opt/ics/lib/icsLiteTray.jar becomes /opt/ics.
     */
    private static final int SUB_TRAY_POS = 1;

    /**
     * Matches the value lastIndexOf returns when no separator remains.
     */
    private static final int EOF = -1;

    /**
     * Strips three segments, so the example under SUB_TOMCAT_POS yields /srv/tomcat/webapps/app.
     */
    private static final int SUB_APP_POS = 2;

    private static final String ICS_LITE_TRAY_JAR = "icsLiteTray.jar";

    private static final String ICS_LITE_UPGRADER_JAR = "icsLiteUpgrade.jar";

    // 应用根目录
    private String appRootDir;

    // 应用目录
    private String webAppPath;

    private PathResourceInitHandler() {
        initAppRootDirAndWebApp();
    }

    /**
     * 根据class.path 获取ICS application目录结构
     */
    private void initAppRootDirAndWebApp() {
        String projectBinPath = getProjectBinPath();
        if (StringUtils.isBlank(projectBinPath)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The ics common is not exists.");
            return;
        }

        String baseDir;
        if (StringUtils.endsWithAny(projectBinPath, ICS_LITE_TRAY_JAR, ICS_LITE_UPGRADER_JAR)) {
            baseDir = getPath(projectBinPath, SUB_TRAY_POS);
        } else {
            baseDir = getPath(projectBinPath, SUB_TOMCAT_POS);
        }
        webAppPath = getPath(projectBinPath, SUB_APP_POS) + File.separator;
        appRootDir = baseDir;
    }

    /**
     * 获取单例
     *
     * @return path resource
     */
    public static PathResourceInitHandler getInstance() {
        return PathResourceInitHandlerHolder.INSTANCE;
    }

    /**
     * 获取当前ICS路径
     *
     * @return path
     */
    public String getProjectBinPath() {
        URL url = PathResourceInitHandler.class.getProtectionDomain().getCodeSource().getLocation();
        String filePath = "";
        try {
            // Literal plus signs are pre-encoded as %2B because URLDecoder would otherwise turn
            // them into spaces and alter paths containing a plus.
            filePath = URLDecoder.decode(StringUtils.replace(url.getPath(), "+", "%2B"),
                    StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Path unsupportedEncodingException.", e);
        }
        File file = FileUtils.getFile(filePath);
        if (null == file) {
            return "";
        }
        try {
            // Canonicalizing resolves relative segments and links; if it fails, the decoded path
            // is returned unchanged.
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Path canonical.", e);
        }
        return filePath;
    }

    /**
     * 获取ICS目录结构
     *
     * @param path 原始路径
     * @param level 向上回退的层级，共去掉末尾 level + 1 段
     * @return path，路径层级不足时返回null
     */
    public String getPath(String path, int level) {
        String result = path;
        // The loop runs level + 1 times, each pass cutting at the last separator, and gives up
        // with null once no separator is left.
        for (int index = 0; index <= level; index++) {
            int lastFirst = result.lastIndexOf(File.separator);
            if (lastFirst == EOF) {
                return null;
            }
            result = result.substring(0, lastFirst);
        }
        return result;
    }

    public String getAppRootDir() {
        return appRootDir;
    }

    public String getWebAppPath() {
        return webAppPath;
    }

    /**
     * The JVM initializes this holder class on the first call to getInstance, and class
     * initialization runs only once, so INSTANCE is built once.
     */
    private static class PathResourceInitHandlerHolder {
        private static final PathResourceInitHandler INSTANCE = new PathResourceInitHandler();
    }
}
