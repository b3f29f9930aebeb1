package com.huawei.support.icslite.common.constant;

import java.io.File;

/**
 *  注册表相关常量.
 *
 */
public interface RegistryConstants {
    /**
     * 注册表软件路径
     */
    String REGISTY_SOFTWARE_PATH = "HKEY_CURRENT_USER" + File.separator +"SOFTWARE" + File.separator;

    /**
     * 注册表路径
     */
    String LITE_REGISTY_PATH = REGISTY_SOFTWARE_PATH + "ICS" + File.separator + "ICSLite";

    /**
     * 注册表类型
     */
    String REGISTY_TYPE = "REG_SZ";

    /**
     * 是否允许自启动
     */
    String IS_ALLOWED_AUTO_RUN = "IsAllowedAutoRun";

    /**
     * 注册表开机自启路径
     */
    String REGISTY_WINDOWS_RUN_PATH = REGISTY_SOFTWARE_PATH + "Microsoft" + File.separator + "Windows" +
            File.separator + "CurrentVersion" + File.separator + "Run";

    /**
     * 注册表开机自启键
     */
    String REGISTY_WINDOWS_RUN_KEY = "IcsLite";
}
