package com.huawei.support.icslite.common.resources.utils;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.common.constant.CommonConstants;
import com.huawei.support.icslite.common.resources.messages.MessageWithLink;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;

/**
 * Common Processing class
 *
 */
public class LiteCommonUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LiteCommonUtils.class);

    /**
     * Value returned by a stream read at the end of the stream.
     */
    private static final int NUM_NOT_EXISTS = -1;

    /**
     * The confirmation box title is displayed when no browser is installed in the system.
     */
    private static final String SYSTEM_DEFAULT_BROWSER_TIP_TITLE = "system.default.browser.tip.title";

    /**
     * Content prompted when no browser is installed in the system.
     */
    private static final String SYSTEM_DEFAULT_BROWSER_TIP_CONTENT = "system.default.browser.tip.content";

    /**
     * Obtain the length of bytes.
     */
    private static final int BYTES_LENGTH = 4096;

    private LiteCommonUtils() {
    }

    /**
     * Open the HTML file.
     *
     * @param openUrl openUrl
     */
    public static void openHtml(String openUrl) {
        openHtml(openUrl, I18nResources.INSTANCE.getValueByKey(SYSTEM_DEFAULT_BROWSER_TIP_CONTENT));
    }

    /**
     * Open the HTML file; when no browser opens it, the tip is shown (a blank tip is only logged).
     *
     * @param openUrl openUrl
     * @param tipContent tip shown when the browser cannot be opened
     */
    public static void openHtml(String openUrl, String tipContent) {
        try {
            // IOException covers a missing default browser. URISyntaxException covers a malformed
            // openUrl.
            Desktop.getDesktop().browse(new URI(openUrl));
        } catch (IOException | URISyntaxException ignore) {
            // The dialog has no parent and blocks, so the error is logged only after the user
            // dismisses it.
            if (StringUtils.isNotBlank(tipContent)) {
                JOptionPane.showMessageDialog(null, new MessageWithLink(tipContent),
                    I18nResources.INSTANCE.getValueByKey(SYSTEM_DEFAULT_BROWSER_TIP_TITLE),
                    JOptionPane.WARNING_MESSAGE);
            }
            CodeCCUtils.INSTANCE.errorLog(LOG, "Open web request or html failed.", ignore);
        }
    }

    /**
     * Removes the leading and trailing special whitespace (no-break, full-width, zero-width
     * no-break) that a path printed by Startup.exe may carry and that trim() keeps.
     *
     * @param filePath path printed by Startup.exe
     * @return path without the surrounding whitespace
     */
    public static String handlerStartUpExeSpecialWhitespace(String filePath) {
        return filePath.replaceAll("^[\\s\\p{Z}\\uFEFF]+|[\\s\\p{Z}\\uFEFF]+$", "");
    }

    /**
     * 1K unit conversion
     *
     * @param fileSize fileSize
     * @return String
     */
    public static String fileUnitExchange(long fileSize) {
        // 512 gives "512.00B", 1536 gives "1.50KB" and 1048576 gives "1.00MB". GB is the largest
        // unit, so 2^40 bytes shows as "1024.00GB". Negative sizes fall into the B branch.
        double exchangeSize = fileSize;

        // The pattern always prints two decimals. DecimalFormat is not thread-safe, so it is
        // created per call.
        DecimalFormat df = new DecimalFormat(CommonConstants.DOUBLE_FORMAT_PATTERN);
        if (exchangeSize < CommonConstants.FILE_UNIT_EXCHANGE_SIZE) {
            return df.format(exchangeSize) + CommonConstants.FILE_UNIT_B;
        }
        exchangeSize = exchangeSize / CommonConstants.FILE_UNIT_EXCHANGE_SIZE;

        if (exchangeSize < CommonConstants.FILE_UNIT_EXCHANGE_SIZE) {
            return df.format(exchangeSize) + CommonConstants.FILE_UNIT_KB;
        }
        exchangeSize /= CommonConstants.FILE_UNIT_EXCHANGE_SIZE;

        return exchangeSize < CommonConstants.FILE_UNIT_EXCHANGE_SIZE
            ? df.format(exchangeSize) + CommonConstants.FILE_UNIT_MB
            : df.format(exchangeSize / CommonConstants.FILE_UNIT_EXCHANGE_SIZE) + CommonConstants.FILE_UNIT_GB;
    }

    /**
     * Reads a process output stream and logs its content.
     */
    static class StreamGobbler extends Thread {
        InputStream inputStream;

        StreamGobbler(InputStream inputStream) {
            this.inputStream = inputStream;
            super.setName("StreamGobblerThread");
        }

        @Override
        public void run() {
            try {
                // Draining a child process's output keeps the process from blocking once its pipe
                // buffer fills.
                byte[] bytes = new byte[BYTES_LENGTH];
                ByteArrayOutputStream sbInfo = new ByteArrayOutputStream();

                int readLength;
                // All output is held in memory until end of stream and then logged once at debug
                // level.
                while ((readLength = inputStream.read(bytes)) != NUM_NOT_EXISTS) {
                    sbInfo.write(bytes, 0, readLength);
                }
                CodeCCUtils.INSTANCE.debugLog(LOG, new String(sbInfo.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException ignore) {
                // On a read failure the output collected so far is not logged.
                CodeCCUtils.INSTANCE.errorLog(LOG, "Obtain data failed.", ignore);
            }
        }
    }
}
