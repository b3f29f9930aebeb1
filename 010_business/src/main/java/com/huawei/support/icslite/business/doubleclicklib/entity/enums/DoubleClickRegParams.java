/*
 * Describes the Windows registry entries that link .hdx and .hwics files to this application and
 * give the application a display name. Each constant holds a registry value name, a key path, a
 * value type and the content expected under that key. The "command" entries hold a launch command
 * built by getDoubleClickOpenLibPath. DoubleClickRegUtils walks values() in declaration order to
 * check and write each entry.
 */
package com.huawei.support.icslite.business.doubleclicklib.entity.enums;

import com.huawei.support.icslite.business.doubleclicklib.constant.DoubleClickRegConstants;
import com.huawei.support.icslite.common.resources.utils.CmdCharacterUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 双击打开注册表属性枚举类
 */
@Getter
@AllArgsConstructor
public enum DoubleClickRegParams {
    /*开启后，双击.hdx文件资料库打开*/
    SUPPORT_OPEN_HDX_FILE_PARAMS(
            "hdx", DoubleClickRegConstants.SUF_HDX_REG_PATH,
            "REG_SZ", "hdxfile"),
    OPEN_HDX_FILE_ICON_PARAMS(
            "DefaultIcon", DoubleClickRegConstants.HDX_FILE_ICON_REG_PATH,
            "REG_SZ", DoubleClickRegConstants.HDX_FILE_ICON_REG_VALUE),
    /**
     * The command text is computed once, when the enum class is first initialized, so it uses the
     * startup path known at that moment.
     */
    OPEN_HDX_FILE_START_APP_PARAMS(
            "command", DoubleClickRegConstants.HDX_FILE_OPEN_REG_PATH,
            "REG_SZ", getDoubleClickOpenLibPath()),

    /*开启后，双击.hwics文件资料库打开*/
    SUPPORT_OPEN_HWICS_FILE_PARAMS(
            "hwics", DoubleClickRegConstants.SUF_HWICS_REG_PATH,
            "REG_SZ", "icsfile"),
    OPEN_HWICS_FILE_ICON_PARAMS(
            "DefaultIcon", DoubleClickRegConstants.HWICS_FILE_ICON_REG_PATH,
            "REG_SZ", DoubleClickRegConstants.HWICS_FILE_ICON_REG_VALUE),
    OPEN_HWICS_FILE_START_APP_PARAMS(
            "command", DoubleClickRegConstants.HWICS_FILE_OPEN_REG_PATH,
            "REG_SZ", getDoubleClickOpenLibPath()),

    /*标识是ICS Lite方式打开*/
    APP_DISPLAY_NAM_PARAMS(
            "FriendlyAppName", DoubleClickRegConstants.APP_DISPLAY_NAME_REG_PATH,
            "REG_SZ", "ICS Lite"),
    APP_DISPLAY_NAME_OPEN_APP_PARAMS(
            "command", DoubleClickRegConstants.APP_DISPLAY_NAME_OPEN_REG_PATH,
            "REG_SZ", getDoubleClickOpenLibPath());

    /**
     * Registry value name; DoubleClickRegUtils writes only "FriendlyAppName" as a named value and
     * writes every other name as the default value of the key.
     */
    private final String name;

    private final String registryPath;

    private final String valueType;

    private final String keyValueContent;

    /**
     * Joins the startup executable path and the "%1" placeholder with one space, passing each part
     * through getIcsLiteStartPath; in a Windows shell open command, "%1" is replaced by the path
     * of the file that was double-clicked.
     */
    public static String getDoubleClickOpenLibPath() {
        return new StringBuilder().append(CmdCharacterUtils.getIcsLiteStartPath(
                        IcsCommonServiceHandler.getInstance().getStartupExePath()))
                .append(" ")
                .append(CmdCharacterUtils.getIcsLiteStartPath("%1")).toString();
    }
}
