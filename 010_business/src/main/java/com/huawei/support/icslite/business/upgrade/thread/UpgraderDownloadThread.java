/*
 * Downloads an upgrader package over HTTP on its own thread, checks its SHA-256 digest, and then
 * moves a zip and a definition file into place. run first reads the response headers to learn the
 * expected size. It then streams the body to the download path, counting bytes in currentPoint.
 * When the count reaches that size, isSuccessAfterDownload runs the digest check, the jar swap and
 * the json swap in that order. Any failure sets hasError and deletes the zip and the bak json,
 * while success sets isOver; other threads poll the volatile getters for progress and outcome.
 */
package com.huawei.support.icslite.business.upgrade.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.dto.HttpHeaderDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.upgrade.constant.UpgradeAtomConstants;
import com.huawei.support.icslite.upgrade.util.GetFileSha256;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.apache.commons.io.FileUtils;

public class UpgraderDownloadThread extends Thread {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(UpgraderDownloadThread.class);

    /**
     * Buffer size for each read from the response stream; a single read may return fewer bytes
     * than this.
     */
    private static final int BYTE_DEFAULT_SIZE = 1024;

    /**
     * Built once when the class loads, from the application bin directory; this is the file that
     * gets renamed to the jar, which is not necessarily the download path.
     */
    private static final String UPGRADER_ZIP_PATH = IcsCommonServiceHandler.getInstance().getAppBinDir()
        + File.separator + "icsLiteUpgrade.zip";

    private static final String UPGRADER_JAR_PATH = IcsCommonServiceHandler.getInstance().getAppBinDir()
        + File.separator + "icsLiteUpgrade.jar";

    /**
     * The live definition file; the bak file below replaces it once a download succeeds.
     */
    private static final String UPGRADER_OLD_DEFINITION_FILE_PATH = IcsCommonServiceHandler.getInstance()
        .getAppRootDir() + File.separator + "upgrade" + File.separator + "liteUpgrader.json";

    private static final String UPGRADER_NEW_DEFINITION_FILE_PATH = IcsCommonServiceHandler.getInstance()
        .getAppRootDir() + File.separator + "upgrade" + File.separator + "liteUpgraderBak.json";

    private String upgraderDownloadUrl;

    private String upgraderDownloadPath;

    private String upgraderIntegrityCode;

    /**
     * Bytes written so far, updated only by the running thread; volatile so that pollers see each
     * increment without locking.
     */
    private volatile long currentPoint;

    /**
     * Expected size from the response headers; stays 0 until the headers have been read.
     */
    private volatile long fileSize;

    /**
     * run sets at most one of isOver and hasError, and leaves both false while the download is in
     * progress.
     */
    private volatile boolean isOver;

    private volatile boolean hasError;

    /**
     * 构造函数
     *
     * @param upgraderDownloadUrl 升级包下载url
     * @param upgraderDownloadPath 升级包下载路径
     * @param upgraderIntegrityCode 完整性验证sha256摘要
     */
    public UpgraderDownloadThread(String upgraderDownloadUrl, String upgraderDownloadPath,
        String upgraderIntegrityCode) {
        // The thread name is what the uncaught-exception handler writes to the log.
        super("UpgraderDownloadThread");
        this.upgraderDownloadPath = upgraderDownloadPath;
        this.upgraderDownloadUrl = upgraderDownloadUrl;
        this.upgraderIntegrityCode = upgraderIntegrityCode;
    }

    /**
     * Logs any throwable that escapes run, tagged with the thread name, so the failure is recorded
     * instead of only going to stderr.
     */
    private static class UpgraderDownloadThreadExceptionHandler implements UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thisThread, Throwable t) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, thisThread.getName(), t);
        }
    }

    /**
     * 线程执行体。
     *
     * @see Thread#run()
     */
    @SuppressWarnings("squid:S4732")
    @Override
    public void run() {
        setUncaughtExceptionHandler(new UpgraderDownloadThreadExceptionHandler());
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "UpgraderDownloadThread is started.");
        HttpClientDto httpClientDto;
        try {
            httpClientDto = NetworkServiceHandler.getInstance().getHttpClientDefault().newBuilder()
                .url(upgraderDownloadUrl).build();
            // A null header result is treated as a failed connection: it sets the error state and
            // returns before any file is opened.
            Optional<HttpHeaderDto> httpHeaderDto = Optional.ofNullable(NetWorkUtil.getHeaders(httpClientDto));
            if (!httpHeaderDto.isPresent()) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Download upgrader, but httpClientDto is null.");
                handleDownloadError();
                return;
            }
            // If the header reports 0, the later size check passes for any body length, and only
            // the digest check then guards the result.
            fileSize = httpHeaderDto.get().getSize();
        } catch (NetWorkSwitchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Download upgrader, but connect failed.", e);
            handleDownloadError();
            return;
        }

        // Commons IO openOutputStream creates missing parent directories and truncates any
        // existing file at this path.
        File upgraderFile = FileUtils.getFile(upgraderDownloadPath);
        try (InputStream inputStream = NetWorkUtil.getInputStream(httpClientDto);
             FileOutputStream fileOutputStream = FileUtils.openOutputStream(upgraderFile)) {
            if (null == inputStream) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Download upgrader, but inputStream is null.");
                // Releases the file handle before the error cleanup runs; the second close at the
                // end of the try block is harmless for a FileOutputStream.
                fileOutputStream.close();
                handleDownloadError();
                return;
            }
            byte[] bytes = new byte[BYTE_DEFAULT_SIZE];
            int readByte;
            while ((readByte = inputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, readByte);
                // For example, reads of 1024, 1024 and 952 bytes bring the count to 3000, which a
                // poller can compare with getFileSize.
                currentPoint += readByte;
            }
            // Closed before the digest check so that every written byte is on disk when
            // checkSha256Code reads the file.
            fileOutputStream.close();
            // A body shorter than the header size fails here; a longer body passes on to the
            // digest check.
            if (currentPoint >= fileSize) {
                if (isSuccessAfterDownload()) {
                    isOver = true;
                } else {
                    handleDownloadError();
                }
            } else {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Download upgrader, but received size is less than expected.");
                handleDownloadError();
            }
        } catch (DownloadException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Download upgrader, but get inputStream error.", e);
            handleDownloadError();
        }
    }

    private void handleDownloadError() {
        // The flag is set before the files are deleted, so a poller may see the error while
        // cleanup is still running.
        hasError = true;
        clearUpgraderFiles();
    }

    private boolean isSuccessAfterDownload() {
        // The && short-circuits: a digest mismatch leaves the jar and the json untouched, and a
        // failed jar swap skips the json swap.
        return isSha256Pass() && isRenameUpgrader() && isRenameDefinitionFile();
    }

    private boolean isSha256Pass() {
        // checkSha256Code returns a status string rather than a boolean; the digest is taken over
        // upgraderDownloadPath, not the zip path.
        return StringUtils.equals(UpgradeAtomConstants.UPGRADE_STATE_SUCCESS,
            GetFileSha256.checkSha256Code(upgraderIntegrityCode, upgraderDownloadPath));
    }

    private boolean isRenameUpgrader() {
        File upgraderJarFile = FileUtils.getFile(UPGRADER_JAR_PATH);
        // The old jar is removed first because File.renameTo onto an existing file fails on some
        // platforms.
        if (upgraderJarFile.exists() && !upgraderJarFile.delete()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Old upgrader jar file delete failed.");
            return false;
        }
        File upgradeZipFile = FileUtils.getFile(UPGRADER_ZIP_PATH);
        if (!upgradeZipFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Upgrader zip file not exists.");
            return false;
        }
        boolean renameResult = true;
        // If the rename fails, the method falls back to a copy; only a failure of that copy makes
        // the method return false.
        if (!upgradeZipFile.renameTo(upgraderJarFile)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Upgrader zip file rename to jar file failed, "
                + "will copy file to try again.");
            try {
                IcsFileUtils.copyFile(UPGRADER_ZIP_PATH, UPGRADER_JAR_PATH);
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Upgrader zip file copy to rename jar file success.");
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Upgrader zip file copy to rename jar file failed.", e);
                renameResult = false;
            }
        }
        return renameResult;
    }

    private boolean isRenameDefinitionFile() {
        File oldDefinitionFile = FileUtils.getFile(UPGRADER_OLD_DEFINITION_FILE_PATH);
        // A failed delete here is only logged; the rename below then fails and returns false.
        if (oldDefinitionFile.exists() && !oldDefinitionFile.delete()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Old upgrader definition file delete failed.");
        }
        File newDefinitionFile = FileUtils.getFile(UPGRADER_NEW_DEFINITION_FILE_PATH);
        if (!newDefinitionFile.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "New upgrader definition file not exists.");
            return false;
        }
        if (!newDefinitionFile.renameTo(oldDefinitionFile)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Rename new upgrader definition file fail.");
            return false;
        }
        return true;
    }

    /**
     * Removes only the bin zip and the bak json; the file at upgraderDownloadPath and the jar are
     * left as they are, and failed deletes are only logged.
     */
    private void clearUpgraderFiles() {
        File upgradeZipFile = FileUtils.getFile(UPGRADER_ZIP_PATH);
        if (upgradeZipFile.exists() && !upgradeZipFile.delete()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Delete upgrader zip file failed.");
        }
        File upgraderBakFile = FileUtils.getFile(UPGRADER_NEW_DEFINITION_FILE_PATH);
        if (upgraderBakFile.exists() && !upgraderBakFile.delete()) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Delete upgrader bak json file failed.");
        }
    }

    /**
     * Divide by getFileSize for a progress ratio, but guard against the size still being 0.
     */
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
