/*
 * Reads text from the system clipboard. getStringData asks getData for the plain-text flavor and
 * keeps the result only when it is a String. getData returns null when the clipboard is empty,
 * when the text flavor is not offered, or when reading fails; a failure is also logged.
 * getStringData turns each of those cases into an empty string.
 */
package com.huawei.support.icscbb.util.sys;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ClipboardUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ClipboardUtils.class);

    public static String getStringData() {
        Object object = getData(DataFlavor.stringFlavor);
        String result = "";
        if (object instanceof String obj) {
            result = obj;
        }

        return result;
    }

    private static Object getData(DataFlavor dataFlavor) {
        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = systemClipboard.getContents(null);

        Object object = null;
        if (transferable == null) {
            return object;
        }
        // Checking the flavor first means non-text content, such as an image, returns null without
        // throwing UnsupportedFlavorException.
        if (!transferable.isDataFlavorSupported(dataFlavor)) {
            return object;
        }
        try {
            object = transferable.getTransferData(dataFlavor);
        } catch (UnsupportedFlavorException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetDataFromClipboard error.", e);
        }

        return object;
    }
}
