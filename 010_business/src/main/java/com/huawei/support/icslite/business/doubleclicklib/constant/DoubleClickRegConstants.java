/*
 * Builds the Windows registry key paths and values used to associate .hdx and .hwics files with
 * the application. These cover the suffix keys under HKEY_CLASSES_ROOT, the DefaultIcon and shell
 * open command keys of the hdxfile and icsfile classes, and the application's display name key.
 * Paths are joined with File.separator, which is a backslash on Windows. The icon values call
 * IcsCommonServiceHandler for the startup exe path while the interface is being initialized.
 * Reading any constant that depends on File.separator or on that call therefore runs that lookup
 * once.
 */
package com.huawei.support.icslite.business.doubleclicklib.constant;

import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import java.io.File;

/**
 * 文件关联软件常量类
 *
 */
public interface DoubleClickRegConstants {

    // 注册表根节点路径
    String REGISTY_ROOT_PATH = "HKEY_CLASSES_ROOT" + File.separator;

    /**
     * Subkey name under a file class whose value names the icon shown for files of that type.
     */
    String DEFAULT_ICON_REG_NAME = "DefaultIcon";

    /**
     * The suffix names carry no leading dot. The dotted key names are derived from them further
     * down.
     */
    String HDX_SUFFIX_REG_NAME = "hdx";

    String HWICS_SUFFIX_REG_NAME = "hwics";

    /**
     * This is also reused as the last segment of SHELL_COMMAND_REG_PATH.
     */
    String COMMAND_REG_NAME = "command";

    /**
     * On Windows this gives "shell\open\command", the subkey that holds the open command line.
     */
    String SHELL_COMMAND_REG_PATH = "shell" + File.separator + "open" + File.separator + COMMAND_REG_NAME;

    // 查询hdx文件注册表的节点值
    String HDX_FILE_REG_VALUE = "hdxfile";

    // hdx文件查询使用的key
    String HDX_FILE_REG_NAME = "." + HDX_SUFFIX_REG_NAME;

    // hwics文件查询使用的key
    String HWICS_FILE_REG_NAME = "." + HWICS_SUFFIX_REG_NAME;

    // 查询hwics文件注册表的节点值
    String HWICS_FILE_REG_VALUE = "icsfile";

    /**
     * Ends with a separator so that subkey names such as DefaultIcon can be appended directly,
     * giving for example "HKEY_CLASSES_ROOT\hdxfile\DefaultIcon".
     */
    String HDX_FILE_COMMON_REG_PATH = REGISTY_ROOT_PATH + HDX_FILE_REG_VALUE + File.separator;

    /**
     * Follows the same layout as the hdx class path, using the icsfile class.
     */
    String HWICS_FILE_COMMON_REG_PATH = REGISTY_ROOT_PATH + HWICS_FILE_REG_VALUE + File.separator;

    // 关联hdx文件安装包资源的注册表路径
    String HDX_FILE_ICON_REG_PATH = HDX_FILE_COMMON_REG_PATH + DEFAULT_ICON_REG_NAME;

    /**
     * Separates the exe path from the trailing number in the icon values, matching the
     * "path,index" form of DefaultIcon data. An example is the exe path followed by ",1" for hdx
     * and ",2" for hwics.
     */
    String COMMA = ",";

    // 关联hdx文件安装包资源的注册表路径,的值
    String HDX_LIB_ICON_REG_PARAM_PLACEHOLDER = "1";

    // 关联hwics文件安装包资源的注册表路径,的值
    String HWICS_LIB_ICON_REG_PARAM_PLACEHOLDER = "2";

    // 查询.hdx后缀文件注册表路径
    String SUF_HDX_REG_PATH = REGISTY_ROOT_PATH + HDX_FILE_REG_NAME;

    // 查询.hwics后缀文件注册表路径
    String SUF_HWICS_REG_PATH = REGISTY_ROOT_PATH + HWICS_FILE_REG_NAME;

    // 关联hdx文件安装包资源的注册表路径，的值
    String HDX_FILE_ICON_REG_VALUE = IcsCommonServiceHandler.getInstance().getStartupExePath()
            + COMMA + HDX_LIB_ICON_REG_PARAM_PLACEHOLDER;

    // 关联hwics文件安装包资源的注册表路径，的值
    String HWICS_FILE_ICON_REG_VALUE = IcsCommonServiceHandler.getInstance().getStartupExePath()
            + COMMA + HWICS_LIB_ICON_REG_PARAM_PLACEHOLDER;

    // hdx执行注册表
    String HDX_FILE_OPEN_REG_PATH = HDX_FILE_COMMON_REG_PATH + SHELL_COMMAND_REG_PATH;

    // 关联hwics文件安装包资源的注册表路径
    String HWICS_FILE_ICON_REG_PATH = HWICS_FILE_COMMON_REG_PATH + DEFAULT_ICON_REG_NAME;

    // Hwics执行注册表
    String HWICS_FILE_OPEN_REG_PATH = HWICS_FILE_COMMON_REG_PATH + SHELL_COMMAND_REG_PATH;

    // 产品名称（ICS Lite)
    String APP_DISPLAY_NAME_REG_VALUE = "ICS Lite";

    // 产品名称（ICS Lite)注册表key
    String APP_DISPLAY_NAME_REG_KEY = "FriendlyAppName";

    // 产品名称注册表路径
    String APP_DISPLAY_NAME_REG_PATH = REGISTY_ROOT_PATH + "Applications" + File.separator + "Startup.exe";

    // 产品执行注册表
    String APP_DISPLAY_NAME_OPEN_REG_PATH = APP_DISPLAY_NAME_REG_PATH + File.separator + SHELL_COMMAND_REG_PATH;
}
