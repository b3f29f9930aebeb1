/*
 * Resolves the application's install, bin, upgrader JRE, web app, ProgramData and AppData paths
 * once, as a lazily built singleton, and offers Windows process control built on those paths. The
 * constructor derives every bin and upgrader path from the root directory given by
 * PathResourceInitHandler, then fills the ProgramData and AppData paths from environment
 * variables; the getters afterwards only return these stored strings. The start, exit, restart and
 * upgrader methods build command lists (taskkill filtered by image name, or an upgrader executable
 * with -jar) and hand them to SystemCommandUtils or a ProcessBuilder. Double-click library paths
 * are held as one mutable current value plus a static, insertion-ordered map keyed by document id
 * that every caller shares.
 */
package com.huawei.support.icslite.common.service.impl;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.adapter.storage.resource.PathResourceInitHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.process.AppRestartProcess;
import com.huawei.support.icslite.common.resources.software.dto.SoftwareDto;
import com.huawei.support.icslite.common.resources.software.info.SoftwareInfo;
import com.huawei.support.icslite.common.service.IcsCommonService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * IcsCommonServiceHandler
 */
public class IcsCommonServiceHandler implements IcsCommonService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsCommonServiceHandler.class);

    /**
     * Static, so one pool serves the whole JVM; a repeated document id replaces its path but keeps
     * its original insertion position.
     */
    private static final Map<String, String> DOUBLE_CLICK_LIB_PATH_MAP_POOL = new LinkedHashMap<>();

    private String appRootDir;

    private String appBinDir;

    private String upgradeJarPath;

    private String upgradeZipPath;

    private String upgraderJavaHomeDir;

    /**
     * Set by the field initializer, which runs before the constructor body below.
     */
    private String webAppPath = PathResourceInitHandler.getInstance().getWebAppPath();

    /**
     * Built from %ProgramData% even when the consistency check in initProgramDataPath fails; it
     * ends with a separator.
     */
    private String programDataPath;

    /**
     * Stays null when initAppDataPath rejects the environment value.
     */
    private String appDataPath;

    private String doubleClickLibPath;

    /**
     * The root must be read first because every other path is concatenated onto it; for example, a
     * root of C:\App gives a bin dir of C:\App plus separator plus BIN_DIR.
     */
    private IcsCommonServiceHandler() {
        appRootDir = PathResourceInitHandler.getInstance().getAppRootDir();
        appBinDir = appRootDir + File.separator + CommonConstants.BIN_DIR;
        upgradeJarPath = appBinDir + File.separator + CommonConstants.UPGRADE_JAR_NAME;
        upgradeZipPath = appBinDir + File.separator + CommonConstants.UPGRADE_ZIP_NAME;
        upgraderJavaHomeDir = appRootDir + File.separator + CommonConstants.UPGRADER_PATH + File.separator
            + CommonConstants.APP_JRE_DIR;
        initProgramDataPath();
        initAppDataPath();
    }

    /**
     * get instanced
     *
     * @return instance
     */
    public static IcsCommonServiceHandler getInstance() {
        // The holder class is initialized on the first call, so the constructor runs once, lazily,
        // under the JVM's class-initialization locking.
        return IcsCommonServiceHandlerHolder.INSTANCE;
    }

    /**
     * get version info
     *
     * @return softwareDto
     */
    @Override
    public SoftwareDto getSoftwareInfo() {
        // Read through SoftwareInfo on each call rather than cached, so getAppVersion reflects the
        // current state.
        return SoftwareInfo.getSoftwareInfo(appRootDir);
    }

    @Override
    public String getAppBinDir() {
        return appBinDir;
    }

    @Override
    public String getAppRootDir() {
        return appRootDir;
    }

    @Override
    public String getUpgraderJavaHomeDir() {
        return upgraderJavaHomeDir;
    }

    @Override
    public String getWebAppPath() {
        return webAppPath;
    }

    @Override
    public String getAppVersion() {
        SoftwareDto softwareInfo = getSoftwareInfo();
        String appVersion = StringUtils.EMPTY;
        // A missing software info yields an empty version string rather than null.
        if (softwareInfo != null) {
            appVersion = softwareInfo.getSoftVersion();
        }
        return appVersion;
    }

    @Override
    public String getComponentFilePath(String dirName, String fileName) {
        return getAppRootDir() + File.separator + dirName + File.separator + fileName;
    }

    @Override
    public String getSysAppDataPath() {
        return appDataPath;
    }

    private void initAppDataPath() {
        String appDataStr = System.getenv("appdata");
        if (StringUtils.isBlank(appDataStr)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The appDataStr is blank.");
            return;
        }
        File appDataDir = FileUtils.getFile(appDataStr);
        if (appDataDir == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The appDataDir is not exist.");
            return;
        }
        String canonicalPath = null;
        try {
            // If canonicalization fails, canonicalPath stays null, so the prefix test below is
            // false and the path is rejected.
            canonicalPath = appDataDir.getCanonicalPath();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "get appDataDir fail", e);
        }
        String userHome = System.getProperty("user.home");
        if (appDataDir.exists() && appDataDir.isDirectory()
            && StringUtils.startsWithIgnoreCase(canonicalPath, userHome)) {
            appDataPath = canonicalPath + File.separator + "ICSLite";
        } else {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Illegal AppData path");
        }
    }

    @Override
    public String getSysProgramDataPath() {
        return programDataPath;
    }

    /**
     * Determine whether the specified drive exists.
     *
     * @param path path
     * @return whether exists
     */
    public boolean isExistDisk(String path) {
        int diskSeparator = path.indexOf(CommonConstants.DISK_DIR_SEPARATOR);
        // Keeps the text up to and including the first colon, so "D:\docs\a" checks "D:". An
        // absolute path without a colon checks its root, so "/docs/a" checks "/". Otherwise the
        // checked path is empty, and a null path throws.
        String diskChar = diskSeparator < 0 && FileUtils.getFile(path).isAbsolute() ? FilenameUtils.getPrefix(path)
            : path.substring(0, diskSeparator + 1);
        return FileUtils.getFile(diskChar).exists();
    }

    private void initProgramDataPath() {
        // Compares %SystemDrive%\ProgramData with %ProgramData%, ignoring case; for example,
        // SystemDrive C: expects C:\ProgramData. A mismatch is only logged and does not stop the
        // path being set.
        String systemDriveStr = System.getenv().get("SystemDrive");
        String programDataStr = systemDriveStr + File.separator + "ProgramData";
        String programData = System.getenv("ProgramData");
        if (!StringUtils.equalsIgnoreCase(programDataStr, programData)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "programData path is error: {0}", programData);
        }
        programDataPath = programData + File.separator + "ICSLite" + File.separator;
    }

    @Override
    public String getDefaultResPath() {
        // The constant is appended directly, with no separator added here.
        return getAppRootDir() + CommonConstants.DEFAULT_RESOURCE_DIR;
    }

    @Override
    public String getDefaultDownloadPath(String appName) {
        // One download directory per application name under userdata\temp\download.
        return getComponentFilePath(CommonConstants.USERDATA_DIR,
            "temp" + File.separator + "download" + File.separator + appName);
    }

    @Override
    public void startApp() {
        List<String> commands = new ArrayList<>();
        // Runs the startup executable with an empty extra environment map.
        commands.add(getAppRootDir() + File.separator + CommonConstants.ICS_LITE_STARTUP_EXE);
        SystemCommandUtils.exec(commands, new HashMap<>());
    }

    @Override
    public void exitApp() {
        // Forcibly kills six image names one after another; each kill runs whether or not the
        // previous one found a process.
        SystemCommandUtils.exec(getExitCommand(CommonConstants.APP_PROCESS_INDEX_NAME), new HashMap<>());
        SystemCommandUtils.exec(getExitCommand(CommonConstants.APP_PROCESS_TOMCAT_NAME), new HashMap<>());
        SystemCommandUtils.exec(getExitCommand(CommonConstants.APP_PROCESS_TRAY_NAME), new HashMap<>());
        SystemCommandUtils.exec(getExitCommand(CommonConstants.APP_PROCESS_PREVIEW_NAME), new HashMap<>());
        SystemCommandUtils.exec(getExitCommand(CommonConstants.APP_PROCESS_EXPORT_NAME), new HashMap<>());
        SystemCommandUtils.exec(getExitCommand(CommonConstants.APP_PROCESS_PRINT_NAME), new HashMap<>());
    }

    @Override
    public void restartApp() {
        // Launches a separate javaw JVM running AppRestartProcess with the stored Java home; this
        // method does not wait for it, and a launch failure is only logged.
        String javaHome = IcsLiteStorageInstance.getInstance().getJavaHomePath();
        List<String> cmdList = SystemCommandUtils.getProcessArgs(AppRestartProcess.class, javaHome,
            CommonConstants.JAVAW_PROCESS_NAME, new ArrayList<>(), new ArrayList<>());
        ProcessBuilder builder = new ProcessBuilder(cmdList);
        try {
            builder.start();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AppReloadProcess process error", e);
        }
    }

    @Override
    public void exitUpgrader() {
        SystemCommandUtils.exec(getExitCommand(CommonConstants.APP_UPGRADER_PROCESS_NAME), new HashMap<>());
    }

    @Override
    public void startUpgrader() {
        // The upgrader executable lives in the upgrader JRE's bin directory.
        String upgraderJavaBinPath = upgraderJavaHomeDir + File.separator + CommonConstants.BIN_DIR + File.separator;
        String upgraderExePath = upgraderJavaBinPath + CommonConstants.APP_PROCESS_ICSLITE_UPGRADER_EXE;
        try {
            if (StringUtils.isBlank(upgradeJarPath)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "startUpgrader upgradeJarPath is blank");
                return;
            }
            // A missing upgrade jar is produced by copying the zip file under the jar's name.
            if (!FileUtils.getFile(upgradeJarPath).exists()) {
                IcsFileUtils.copyFile(upgradeZipPath, upgradeJarPath);
            }
            if (StringUtils.isBlank(upgraderExePath)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "startUpgrader upgraderExePath is blank");
                return;
            }
            // A missing upgrader executable is produced by copying javaw from the same bin
            // directory under the executable's name.
            if (!FileUtils.getFile(upgraderExePath).exists()) {
                IcsFileUtils.copyFile(upgraderJavaBinPath + CommonConstants.JAVAW_PROCESS_NAME, upgraderExePath);
            }
        } catch (IOException e) {
            // A copy failure is logged, but the kill-and-launch steps below still run.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "startUpgrader copy file error.", e);
        }
        // Ends any running upgrader with the same image name, then waits one second before
        // starting the new one.
        SystemCommandUtils.exec(getExitCommand(CommonConstants.APP_UPGRADER_PROCESS_NAME), new HashMap<>());
        try {
            TimeUnit.SECONDS.sleep(1);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "startUpgrader thread sleep error.", e);
        }
        SystemCommandUtils.exec(getStartUpgraderCommand(upgraderExePath, upgradeJarPath), new HashMap<>());
    }

    @Override
    public List<String> getExitCommand(String processName) {
        // For example, "x.exe" gives taskkill /f /fi "imagename eq x.exe": /f forces termination
        // and /fi selects processes by image name; the quotes are embedded in the fourth argument.
        List<String> commands = new ArrayList<>();
        commands.add("taskkill");
        commands.add("/f");
        commands.add("/fi");
        commands.add("\"imagename eq " + processName + "\"");
        return commands;
    }

    /**
     * upgrader start command.
     *
     * @param exePath exePath, icslite_upgrader.exe path
     * @param jarPath jarPath, upgrade jar path
     * @return commands
     */
    public List<String> getStartUpgraderCommand(String exePath, String jarPath) {
        List<String> commands = new ArrayList<>();
        // Quotes are for the Windows command line; elsewhere each argument reaches the program as is.
        String quote = SystemUtils.IS_OS_WINDOWS ? "\"" : "";
        commands.add(quote + exePath + quote);
        commands.add("-jar");
        commands.add(quote + jarPath + quote);
        return commands;
    }

    @Override
    public String getStartupExePath() {
        return getAppRootDir() + File.separator + CommonConstants.ICS_LITE_STARTUP_EXE;
    }

    @Override
    public String getDoubleClickLibPath() {
        return doubleClickLibPath;
    }

    @Override
    public boolean setDoubleClickLibPath(String libPath) {
        // The value is stored even when it is blank; the return is false for null, empty or
        // whitespace-only paths.
        doubleClickLibPath = libPath;
        return !StringUtils.isBlank(doubleClickLibPath);
    }

    @Override
    public Map<String, String> getDoubleClickLibPathPool() {
        // Returns the live shared map itself, so callers' changes affect every other caller.
        return DOUBLE_CLICK_LIB_PATH_MAP_POOL;
    }

    @Override
    public void setDoubleClickLibPathPool(String docId, String libPath) {
        // Putting an existing document id overwrites its previous path.
        getDoubleClickLibPathPool().put(docId, libPath);
    }

    /**
     * get instance by instance holders
     */
    private static class IcsCommonServiceHandlerHolder {
        private static final IcsCommonServiceHandler INSTANCE = new IcsCommonServiceHandler();

        private IcsCommonServiceHandlerHolder() {}
    }
}
