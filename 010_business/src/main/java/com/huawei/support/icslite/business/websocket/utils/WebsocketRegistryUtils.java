/*
 * Registers a custom URL protocol under the current user's registry classes so that opening such a
 * URL starts the startup executable with the ICSLiteDlStart argument. writeUrlProtocolRegData
 * reads the existing default value of the shell open command key and builds the expected command.
 * writeRegData then creates the whole key set when that value is blank, or hands off to
 * updateRegData, which rewrites the icon and command only when the stored value does not already
 * begin with the expected command. The HWICSLite branch under HKEY_CLASSES_ROOT is deleted on
 * every call, after the write.
 */
package com.huawei.support.icslite.business.websocket.utils;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.common.resources.utils.CmdCharacterUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.common.utils.WinRegistryUtil;

import java.io.File;

/**
 * 写添加url执行命令
 */
public class WebsocketRegistryUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(WebsocketRegistryUtils.class);

    // 注册表根目录
    private static final String URL_PROTOCOL_REG_ROOT = "HKEY_CURRENT_USER" + File.separator + "Software"
        + File.separator + "Classes" + File.separator + "HWToolICSLite";

    // 注册表加入url启动项
    private static final String ICS_LITE_URL_PROTOCOL_REG_ROOT_URL_PROTOCOL = "URL Protocol";

    // 注册表加入url启动项值
    private static final String ICS_LITE_URL_PROTOCOL_REG_ROOT_URL_PROTOCOL_LAUNCHER
        = "URL:HWToolICSLite Launcher";

    // 注册表默认图标路径
    private static final String ICS_LITE_URL_PROTOCOL_REG_SUBKEY_DEFAULT
        = URL_PROTOCOL_REG_ROOT + File.separator + "DefaultIcon";

    // 注册表url打开命令路径
    private static final String ICS_LITE_URL_PROTOCOL_REG_SUBKEY_SHELL_OPEN_COMMAND
        = URL_PROTOCOL_REG_ROOT + File.separator + "shell" + File.separator + "open" + File.separator + "command";

    // 默认图标索引后缀
    private static final String STARTUP_ICON = ",1";

    private WebsocketRegistryUtils() {
    }

    /**
     * 写添加url执行命令
     */
    public static void writeUrlProtocolRegData() {
        CodeCCUtils.INSTANCE.infoLog(LOG, "WebsocketRegistryUtils writeUrlProtocolRegData.");
        // A blank result here is what selects full creation rather than comparison in
        // writeRegData.
        String registryValueContent = WinRegistryUtil
            .queryDefaultWinRegistryValueContent(ICS_LITE_URL_PROTOCOL_REG_SUBKEY_SHELL_OPEN_COMMAND, "REG_SZ");
        // The expected command is the converted start path, a space, then the fixed ICSLiteDlStart
        // argument.
        String autoRunPath = String.valueOf(CmdCharacterUtils.getIcsLiteStartPath(IcsCommonServiceHandler
            .getInstance().getStartupExePath()))
            + " ICSLiteDlStart";
        writeRegData(registryValueContent, autoRunPath);

        // 删除HKEY_CLASSES_ROOT下的HWICSLite注册表分支
        WinRegistryUtil.deleteBranch("HKEY_CLASSES_ROOT" + File.separator + "HWICSLite");
    }

    private static void writeRegData(String registryValueContent, String exeRunPath) {
        if (StringUtils.isBlank(registryValueContent)) {
            // 默认值为空，需要添加注册表
            CodeCCUtils.INSTANCE.infoLog(LOG, "Create ICS Lite url protocol reg.");
            // The empty "URL Protocol" value is what marks the root key as a URL protocol handler
            // to Windows.
            WinRegistryUtil.modifyWinRegistry(URL_PROTOCOL_REG_ROOT,
                    ICS_LITE_URL_PROTOCOL_REG_ROOT_URL_PROTOCOL, "REG_SZ", "");
            WinRegistryUtil.modifyWinDefaultRegistry(URL_PROTOCOL_REG_ROOT,
                    "REG_SZ", ICS_LITE_URL_PROTOCOL_REG_ROOT_URL_PROTOCOL_LAUNCHER);
            // The ",1" suffix makes the icon an indexed resource inside the startup executable.
            WinRegistryUtil.modifyWinDefaultRegistry(ICS_LITE_URL_PROTOCOL_REG_SUBKEY_DEFAULT,
                "REG_SZ", IcsCommonServiceHandler.getInstance().getStartupExePath() + STARTUP_ICON);
            WinRegistryUtil.modifyWinDefaultRegistry(ICS_LITE_URL_PROTOCOL_REG_SUBKEY_SHELL_OPEN_COMMAND,
                "REG_SZ", exeRunPath);
            // Returning here keeps a freshly created key from also going through the comparison in
            // updateRegData.
            return;
        }
        // 比较注册表内容和当前是否相同
        updateRegData(registryValueContent, exeRunPath);
    }

    private static void updateRegData(String registryValueContent, String exeRunPath) {
        // Quotes in the stored value are escaped to \" before a prefix test, so a stored value of
        // "x" ICSLiteDlStart is compared as \"x\" ICSLiteDlStart; any extra trailing text in the
        // registry still counts as current.
        if (StringUtils.startsWith(registryValueContent.replace("\"", "\\\""), exeRunPath)) {
            // 注册表内容已以当前启动命令开头
            return;
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "Update reg. ICS Lite version is difference.");
        // Only the icon and command are rewritten; the root's URL Protocol and launcher values are
        // left as they were.
        WinRegistryUtil.modifyWinDefaultRegistry(ICS_LITE_URL_PROTOCOL_REG_SUBKEY_DEFAULT,
            "REG_SZ", IcsCommonServiceHandler
            .getInstance().getStartupExePath() + STARTUP_ICON);
        WinRegistryUtil.modifyWinDefaultRegistry(ICS_LITE_URL_PROTOCOL_REG_SUBKEY_SHELL_OPEN_COMMAND,
            "REG_SZ", exeRunPath);
    }
}
