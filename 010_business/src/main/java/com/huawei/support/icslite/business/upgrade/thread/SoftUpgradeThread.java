/*
 * Downloads one software package on its own thread and exposes its progress to other threads,
 * which poll it. The run first fetches the headers to learn the expected size. It then streams the
 * body into the target file and adds each chunk's length to the byte counter. Each handled failure
 * sets hasError, and only a download that reaches the expected size sets isOver. An unchecked
 * exception that escapes run is only logged by the uncaught handler.
 */
package com.huawei.support.icslite.business.upgrade.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.io.FileUtils;

/**
 * SoftUpgradeThread
 *
 */
public class SoftUpgradeThread extends Thread {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SoftUpgradeThread.class);

    private static final int BYTE_DEFAULT_SIZE = 1024;

    private String softwareDownloadUrl;

    private String softwareDownloadPath;

    /**
     * Only run writes the byte counter, the size and the two flags. Other threads read them
     * through the getters to follow progress, and volatile lets those readers see fresh values
     * without a lock.
     */
    private volatile long currentPoint;

    private volatile long fileSize;

    private volatile boolean isOver;

    private volatile boolean hasError;

    /**
     * Instantiates a new SoftUpgrade thread.
     *
     * @param softwareDownloadUrl softwareDownloadUrl
     * @param softwareDownloadPath softwareDownloadPath
     */
    public SoftUpgradeThread(String softwareDownloadUrl, String softwareDownloadPath) {
        super("SoftUpgradeThread");
        this.softwareDownloadPath = softwareDownloadPath;
        this.softwareDownloadUrl = softwareDownloadUrl;
    }

    public void run() {
        // The handler is installed when run begins, so it covers exceptions thrown from here on,
        // such as unchecked ones from the client builder or the header lookup.
        this.setUncaughtExceptionHandler(new SoftUpgradeThreadExceptionHandler());
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "SoftUpgradeThread is started.");
        HttpClientDto httpClientDto;
        try {
            httpClientDto = NetworkServiceHandler.getInstance().getHttpClientDefault().newBuilder()
                    .url(this.softwareDownloadUrl).build();
            Optional<HttpHeaderDto> httpHeaderDto = Optional.ofNullable(NetWorkUtil.getHeaders(httpClientDto));
            if (!httpHeaderDto.isPresent()) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Software upgrade, but httpClientDto is null.");
                hasError = true;
                return;
            }
            // The expected size comes from the headers before any body is read, and the
            // completeness check below compares the written bytes against it.
            this.fileSize = httpHeaderDto.get().getSize();
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Software upgrade, but connect failed.", e);
            hasError = true;
            return;
        }

        File file = FileUtils.getFile(this.softwareDownloadPath);
        try (InputStream inputStream = NetWorkUtil.getInputStream(httpClientDto)) {
            // The nested try-with-resources closes the file stream before the input stream, and
            // both close on every exit, the early return included.
            try (FileOutputStream fileOutputStream = FileUtils.openOutputStream(file)) {
                if (inputStream == null) {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Software upgrade, but inputStream is null.");
                    hasError = true;
                    return;
                }

                int readByte;
                byte[] bytes = new byte[BYTE_DEFAULT_SIZE];
                // Copies in 1024-byte chunks and stops when read returns -1 at the end of the
                // stream, or 0. Each chunk is written before the counter grows, so currentPoint
                // never exceeds the bytes already written.
                while ((readByte = inputStream.read(bytes)) > 0) {
                    fileOutputStream.write(bytes, 0, readByte);
                    this.currentPoint += readByte;
                }
                // isOver is set only when the bytes written reach the header size. For example,
                // 5000 of 5120 sets hasError instead. A size of 0 or less passes
                // even for an empty body.
                if (this.currentPoint >= this.fileSize) {
                    this.isOver = true;
                } else {
                    CodeCCUtils.INSTANCE.errorLog(LOGGER, "Software upgrade, but download is incomplete.");
                    hasError = true;
                }
            }
        } catch (DownloadException | IOException e) {
            // A DownloadException from opening the stream and an IOException from reading, writing
            // or closing are all logged and set hasError.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Software upgrade, but get inputStream error.", e);
            hasError = true;
        }
    }

    private static class SoftUpgradeThreadExceptionHandler implements UncaughtExceptionHandler {
        /**
         * @param thisThread the thread that failed
         * @param exception the uncaught exception
         */
        public void uncaughtException(Thread thisThread, Throwable exception) {
            // Only logs the failure under the thread's name and leaves the status flags as they
            // were.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, thisThread.getName(), exception);
        }
    }

    public long getCurrentPoint() {
        return currentPoint;
    }

    public boolean isOver() {
        return isOver;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean hasError() {
        return hasError;
    }
}
