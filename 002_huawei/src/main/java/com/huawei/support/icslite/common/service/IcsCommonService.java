package com.huawei.support.icslite.common.service;

import com.huawei.support.icslite.common.resources.software.dto.SoftwareDto;

import java.util.List;
import java.util.Map;

/**
 * Common service interface
 *
 */
public interface IcsCommonService {
    /**
     * Obtain software information.
     *
     * @return SoftwareInfo
     */
    SoftwareDto getSoftwareInfo();

    /**
     * Gets the value of the BIN directory path.
     *
     * @return String
     */
    String getAppBinDir();

    /**
     * Obtain the value of the application runtime root directory.
     *
     * @return String
     */
    String getAppRootDir();

    /**
     * Java home directory used by the upgrader.
     *
     * @return String
     */
    String getUpgraderJavaHomeDir();

    /**
     * App webApp Path
     *
     * @return String
     */
    String getWebAppPath();

    /**
     * Obtains the software version of the client.
     *
     * @return String
     */
    String getAppVersion();

    /**
     * Obtaining a Configuration File Path
     *
     * @param configDir configDir
     * @param fileName file Name
     * @return String
     */
    String getComponentFilePath(String configDir, String fileName);

    /**
     * Obtains the system application data path.
     *
     * @return String
     */
    String getSysAppDataPath();

    /**
     * Obtains the system program data path.
     *
     * @return String
     */
    String getSysProgramDataPath();

    /**
     * Obtains the default resource path.
     *
     * @return String
     */
    String getDefaultResPath();

    /**
     * Obtains the default download path of the application.
     *
     * @param appName application name
     * @return String
     */
    String getDefaultDownloadPath(String appName);

    /**
     * Starts the ics lite application.
     */
    void startApp();

    /**
     * Unified execution exit
     */
    void exitApp();

    /**
     * Exit the upgrader program.
     */
    void exitUpgrader();

    /**
     * Open the upgrader upgrade program.
     */
    void startUpgrader();

    /**
     * Restarts the application.
     */
    void restartApp();

    /**
     * Get the path of the ics lite parent process Startup.exe.
     *
     * @return String
     */
    String getStartupExePath();

    /**
     * Exit command line construct
     *
     * @param appDir appDir
     * @return List<String>
     */
    List<String> getExitCommand(String appDir);

    /**
     * Obtain parameters during library double-clicking.
     *
     * @return String
     */
    String getDoubleClickLibPath();

    /**
     * Set the double-click library parameter.
     *
     * @param libPath library path opened by double-click
     * @return boolean
     */
    boolean setDoubleClickLibPath(String libPath);

    /**
     * Obtain the path of the library that has been double-clicked.
     *
     * @return Map<String, String>
     */
    Map<String, String> getDoubleClickLibPathPool();

    /**
     * Set the path of the library when double-clicking.
     *
     * @param uuid UUID
     * @param libPath libPath
     */
    void setDoubleClickLibPathPool(String uuid, String libPath);
}
