/*
 * Downloads one byte range of a URL into its place in a local file on its own thread, with
 * retries, and can be paused or stopped from other threads. run opens the file read-write, sets
 * its length to fileSize and passes it to downloadProcess. downloadProcess makes one download
 * attempt, then retries up to the configured count with a one-second wait between attempts. Each
 * attempt streams from currentPoint to endPoint and writes each chunk at currentPoint, through
 * either the file channel or seek and write, pausing between chunks while the sleep flag is set.
 * The caller reads the outcome through errorCode, errorMessage, downloadOver and the getters, and
 * controls the thread through the volatile flags that the splitter methods set.
 */
package com.huawei.support.icslite.business.download.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.http.exception.HoupDownloadException;
import com.huawei.support.icscbb.util.http.exception.NetWorkSwitchException;
import com.huawei.support.icscbb.util.http.exception.SupportDownloadException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.enums.DownloadEnum;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.thread.CpuMonitorThread;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.DlLimitRateServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

/**
 * 目前用于控制下载文件时候的声明线程.
 *
 */
public class DownloadFileThread extends Thread {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadFileThread.class);

    /**
     * Read once when the class loads; each attempt allocates a byte array of this size.
     */
    private static final int BYTE_DEFAULT_SIZE = DownloadSingleUtils.getDownloadBufferSize();

    private static final String DOWNLOAD_USE_FILE_CHANNEL_YES = "1";

    /**
     * Set by other threads through the splitter methods and read by the write loops between
     * chunks, so they are volatile.
     */
    volatile boolean downloadStop = false;
    volatile boolean downloadSleep = false;
    volatile boolean downloadOver = false;
    String errorCode;
    String errorMessage;
    long startPoint;
    long currentPoint;
    long endPoint;
    /**
     * currentPoint as it was at construction; resetPoint rewinds to it.
     */
    long initPoint;
    String downloadPath;
    String downloadUrl;
    volatile long fileSize;
    int failedCount;

    /**
     * point must hold at least three values: [0] start, [1] current (resume) position, [2] end;
     * for example {0, 4096, 8191} resumes writing at offset 4096.
     */
    public DownloadFileThread(long[] point, long fileSize, String downloadPath, String downloadUrl) {
        super("DownloadFileThread");
        this.startPoint = point[0];
        this.currentPoint = point[1];
        this.initPoint = currentPoint;
        this.endPoint = point[2];
        this.fileSize = fileSize;
        this.downloadPath = downloadPath;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void run() {
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(this.downloadPath, "rw")) {
            // Sizing the file before any write lets each chunk be written at its absolute offset;
            // a longer existing file is truncated to fileSize.
            randomAccessFile.setLength(fileSize);
            downloadProcess(randomAccessFile);
        } catch (IOException e) {
            errorCode = DownloadCode.ERROR_FILE_CREATE_FAILED.getDownloadCode();
            errorMessage = I18nResources.INSTANCE.getValueByKey("download.error");
            CodeCCUtils.INSTANCE.errorLog(log, "Download error, pointer error.", e);
        }
    }

    private void downloadProcess(RandomAccessFile randomAccessFile) {
        // 开始第一次下载
        failedCount = 0;
        if (download(randomAccessFile)) {
            return;
        }

        // 允许的重试次数
        while (failedCount < Integer.parseInt(ConfigServiceHandler.getInstance().get("download.max.retry.times.v2"))
                && !downloadStop && !download(randomAccessFile)) {
            failedCount++;
            try {
                // 重试前等待1s
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "Download retry, interrupted.", e);
            }
        }
    }

    private boolean download(RandomAccessFile randomAccessFile) {
        // Cleared so that an attempt that succeeds does not report the previous attempt's error.
        errorCode = "";
        errorMessage = "";
        // 通道随文件在run中关闭，这里关闭会导致重试时文件已关闭
        FileChannel channel = randomAccessFile.getChannel();
        // The range starts at currentPoint, so a retry resumes where the last attempt stopped
        // unless resetPoint rewound it.
        try (InputStream input = DownloadEnum
                .getSplitInputStreamByUrl(this.downloadUrl, currentPoint, endPoint)) {
            if (input == null) {
                errorCode = DownloadCode.NETWORK_ERROR_OR_PROXY_ERROR.getDownloadCode();
                errorMessage = I18nResources.INSTANCE.getValueByKey("download.error.conn.exception");
                CodeCCUtils.INSTANCE.errorLog(log, "Download InputStream is null.");
                return false;
            }

            // 读取下载内容并写入文件
            String isUseFileChannel = ConfigServiceHandler.getInstance()
                    .get("download.use.file.channel");
            // Only the value "1", ignoring case, selects the file-channel path; any other value,
            // or none, uses seek and write.
            if (StringUtils.equalsIgnoreCase(isUseFileChannel, DOWNLOAD_USE_FILE_CHANNEL_YES)) {
                writeBufferByFileChannel(input, channel);
            } else {
                // Seeking once is enough because each write advances the file pointer.
                randomAccessFile.seek(currentPoint);
                byte[] bytes = new byte[BYTE_DEFAULT_SIZE];
                // The read length is asked for before every read, so rate-limit changes take
                // effect on the next chunk; the loop ends at end of stream, on a zero-length read,
                // or on stop.
                int readByte = input.read(bytes, 0, getDownloadBufferSize());
                while ((readByte) > 0 && !downloadStop) {
                    randomAccessFile.write(bytes, 0, readByte);
                    currentPoint += readByte;
                    downloadSleep();
                    readByte = input.read(bytes, 0, getDownloadBufferSize());
                }
            }
            // 是否下载完成
            if (currentPoint >= endPoint) {
                downloadOver = true;
            }
        } catch (NetWorkSwitchException e) {
            errorCode = DownloadCode.ERROR_NETWORK_CLOSED.getDownloadCode();
            errorMessage = I18nResources.INSTANCE.getValueByKey("download.error.network.closed");
            CodeCCUtils.INSTANCE.errorLog(log, "NetWorkSwitchException.", e);
        } catch (SupportDownloadException | HoupDownloadException e) {
            // errorHandler maps the exception message to a pair of error code and message.
            String[] errors = DownloadManangeUtils.errorHandler(e.getMessage());
            errorCode = errors[0];
            errorMessage = errors[1];
            CodeCCUtils.INSTANCE.errorLog(log, "SupportDownloadException.", e);
        } catch (DownloadException e) {
            errorCode = DownloadCode.ERROR_DATA_FAILED.getDownloadCode();
            errorMessage = I18nResources.INSTANCE.getValueByKey("download.error.data.failed");
            CodeCCUtils.INSTANCE.errorLog(log, "DownloadException.", e);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "Download IOException.", e);
            // Any read or write failure discards this thread's progress since construction, so the
            // next retry rewrites the range from initPoint.
            resetPoint();
        }
        return downloadOver;
    }

    /**
     * The position is set before every write, so this path does not rely on the file pointer that
     * the seek path uses.
     */
    private void writeBufferByFileChannel(InputStream input, FileChannel channel) throws IOException {
        byte[] bytes = new byte[BYTE_DEFAULT_SIZE];
        int readByte = input.read(bytes, 0, getDownloadBufferSize());
        while ((readByte) > 0 && !downloadStop) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, readByte);
            channel.position(currentPoint);
            channel.write(buffer);
            currentPoint += readByte;
            downloadSleep();
            readByte = input.read(bytes, 0, getDownloadBufferSize());
        }
    }

    private void resetPoint() {
        errorCode = DownloadCode.ERROR.getDownloadCode();
        errorMessage = I18nResources.INSTANCE.getValueByKey("download.error");
        CodeCCUtils.INSTANCE.errorLog(log, "Path {0} has IOException reset this part",
                new Object[]{this.downloadPath});
        currentPoint = initPoint;
        downloadOver = false;
    }

    /**
     * 下载任务被阻塞时sleep.
     */
    private void downloadSleep() {
        // While paused, waits in 1 ms steps until the task is awakened or stopped, or the CPU
        // monitor that paused it stops watching, so a pause blocks the loop.
        while (this.downloadSleep && !this.downloadStop && CpuMonitorThread.getInstance().isUse()) {
            try {
                TimeUnit.MILLISECONDS.sleep(1);
            } catch (InterruptedException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "DownloadFileThread interrupted.", e);
            }
        }
    }

    private int getDownloadBufferSize() {
        // With rate limiting on, the limiter decides how many bytes the next read may take, given
        // the default size.
        if (!DlLimitRateServiceHandler.getInstance().isOpenDownloadRate()) {
            return BYTE_DEFAULT_SIZE;
        }
        return DlLimitRateServiceHandler.getInstance().getLeftBufferSize(BYTE_DEFAULT_SIZE);
    }

    /**
     * 下载任务停止.
     */
    public void splitterStop() {
        // The write loops and the retry loop check this between chunks and attempts, so a stop
        // takes effect after the current read returns.
        this.downloadStop = true;
    }

    /**
     * 下载任务需要被阻塞.
     */
    public void splitterSleep() {
        this.downloadSleep = true;
    }

    /**
     * 下载任务解除阻塞.
     */
    public void splitterAwake() {
        this.downloadSleep = false;
    }

    /**
     * 下载任务重置终止状态.
     */
    public void splitterRestoreStop() {
        // Clears the stop flag so that later loops no longer exit at their first check.
        this.downloadStop = false;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public long getCurrentPoint() {
        return currentPoint;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Counts failed retries only; the first attempt is not included.
     */
    public int getFailedCount() {
        return failedCount;
    }

    public boolean isDownloadOver() {
        return downloadOver;
    }
}
