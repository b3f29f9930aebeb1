/*
 * Opens local files through the Windows desktop: one method runs Explorer with a path selected,
 * the other hands a file to its default application. Both return false when the file does not
 * exist.
 */
package com.huawei.support.icslite.business.common.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WindowsUtils {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(WindowsUtils.class);

    /**
     * Open Explorer with the given file selected
     */
    public static boolean openDirByPath(String dir, File file) {
        // Existence is checked on file, while Explorer is given dir; dir must be shorter than 244
        // characters or no command is built.
        if (!file.exists() || dir.length() >= 244) {
            return false;
        }
        List<String> commands = new ArrayList<>();
        commands.add("explorer.exe");
        commands.add("/select,");
        commands.add("\"" + dir + "\"");
        SystemCommandUtils.exec(commands, new HashMap<>());
        // True means the command was issued; the result of exec is not checked here.
        return true;
    }

    /**
     * Open the file with the local default application
     */
    public static boolean desktopOpenFile(File file) {
        if (!file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(log, "DesktopOpenFile file is not exist");
            return false;
        }
        try {
            Desktop.getDesktop().open(file);
            return true;
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Open file is error", e);
            return false;
        }
    }
}
