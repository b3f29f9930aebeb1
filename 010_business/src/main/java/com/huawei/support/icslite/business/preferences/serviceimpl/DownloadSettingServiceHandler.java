/*
 * Throttles download reads to a rate configured in KB/s and returns the download settings stored
 * in configuration. A one-second timer refills a per-second byte budget, and download loops call
 * getLeftBufferSize to take bytes from it, waiting under the shared lock while the budget is
 * spent. openDownloadRate and closeDownloadRate swap the timer task and reset the budget under
 * that same lock. The constructor starts throttling when the stored speed type is "1".
 */
package com.huawei.support.icslite.business.preferences.serviceimpl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.preferences.dto.DownloadSettingDto;
import com.huawei.support.icslite.business.preferences.service.DownloadSettingService;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.File;
import java.util.Date;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 下载设置 service实现类
 *
 *
 */
public class DownloadSettingServiceHandler implements DownloadSettingService {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadSettingServiceHandler.class);

    /**
     * Multiplier that converts the configured KB values into bytes.
     */
    private static final int KB = 1024;

    private static final Timer TIMER = new Timer("downloadRateTimer");

    /**
     * Bytes allowed per second; for example, openDownloadRate(100) stores 102400.
     */
    private int speedRateSetting = 0;

    /**
     * Bytes still available in the current second, guarded by downloadRateLock: the timer refills
     * it and getLeftBufferSize lowers it.
     */
    private int speedRateSecondLeft = 0;

    /**
     * Volatile so isOpenDownloadRate can read it without taking the lock.
     */
    private volatile boolean isStart = false;

    private ReentrantLock downloadRateLock = new ReentrantLock();

    private Condition downloadRateCondition = downloadRateLock.newCondition();

    private TimerTask timerTask = null;

    private static class DownloadSettingServiceHandlerHolder {
        private static final DownloadSettingServiceHandler INSTANCE = new DownloadSettingServiceHandler();
    }

    private DownloadSettingServiceHandler() {
        // Runs once, when the singleton is first created; with type "1" the stored speed must
        // parse as an int, or creation fails with NumberFormatException.
        if (StringUtils.equals(ConfigServiceHandler.getInstance().get("download.control.speed.type"), "1")) {
            openDownloadRate(Integer.parseInt(ConfigServiceHandler.getInstance()
                .get("download.control.speed")));
        }
    }

    public static DownloadSettingServiceHandler getInstance() {
        return DownloadSettingServiceHandlerHolder.INSTANCE;
    }

    @Override
    public DownloadSettingDto getDlConfig() {
        String downloadPath = ConfigServiceHandler.getInstance().get("download.file.savepath");
        // A blank saved path falls back to the default directory, which is itself an empty string
        // if that directory could not be created.
        downloadPath = StringUtils.defaultIfBlank(downloadPath, getDefaultDlDir());
        String concurrencyNum = ConfigServiceHandler.getInstance().get("download.max.concurrency.number");
        String downloadSpeed = ConfigServiceHandler.getInstance()
            .getOrSetDefault("download.control.speed", "");
        String downloadSpeedType = ConfigServiceHandler.getInstance()
            .getOrSetDefault("download.control.speed.type", "0");

        return new DownloadSettingDto().setPath(downloadPath).setNumber(concurrencyNum).setSpeed(downloadSpeed)
            .setSpeedType(downloadSpeedType);
    }

    /**
     * 获取默认下载路径
     *
     * @return 默认下载路径
     */
    public String getDefaultDlDir() {
        String defaultPath = IcsCommonServiceHandler.getInstance()
            .getComponentFilePath("userdata", "temp" + File.separator + "download");

        File file = FileUtils.getFile(defaultPath);
        // mkdirs runs only when the directory is missing; if it fails, an empty string is returned
        // instead of the path.
        if (!file.exists() && !file.mkdirs()) {
            CodeCCUtils.INSTANCE.errorLog(log, "Create default download dir fail.");
            return "";
        }

        return defaultPath;
    }

    @Override
    public long getConfigRate() {
        // With type "1" a stored speed of "200" yields 204800 bytes; any other type returns 0.
        if (StringUtils.equals(ConfigServiceHandler.getInstance().get("download.control.speed.type"), "1")) {
            return Long.parseLong(ConfigServiceHandler.getInstance().get("download.control.speed"))
                * KB;
        }
        return 0;
    }

    @Override
    public void openDownloadRate(int inputRate) {
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common", "SAVE",
            "The download config save dl speed is change.");
        downloadRateLock.lock();
        try {
            // The previous task is cancelled and purged from the timer queue before a new one is
            // scheduled, so only one refill task writes the shared budget.
            cancelTimerTask();
            TIMER.purge();
            isStart = true;
            speedRateSetting = inputRate * KB;
            // 每秒重置一次当前窗口可用的字节数
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    downloadRateLock.lock();
                    try {
                        speedRateSecondLeft = speedRateSetting;
                        downloadRateCondition.signalAll();
                    } finally {
                        downloadRateLock.unlock();
                    }
                }
            };
            // The first run is immediate and repeats every 1000 ms, so the first second's budget
            // is available at once.
            TIMER.schedule(timerTask, new Date(), 1000);
            CodeCCUtils.INSTANCE.infoLog(log, "Open download rate task is success,settings rate is {0}",
                speedRateSetting);
        } finally {
            downloadRateLock.unlock();
        }
    }

    @Override
    public int getLeftBufferSize(int bufferSize) {
        downloadRateLock.lock();
        int bufSize = bufferSize;
        try {
            // The wait sits in a loop because a wake-up can be spurious, or another reader may
            // take the refill first.
            while (speedRateSecondLeft == 0) {
                downloadRateCondition.await();
            }
            // Grants at most what is left: with 4000 bytes left, a request for 8192 gets 4000 and
            // the budget drops to 0, so the next caller waits for the timer.
            if (bufSize > speedRateSecondLeft) {
                bufSize = speedRateSecondLeft;
            }
            speedRateSecondLeft -= bufSize;
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.warnLog(log, "GetLeftBufferSize await has interruptedException");
            Thread.currentThread().interrupt();
            // On interrupt, nothing is granted and nothing is deducted from the window.
            return 0;
        } finally {
            downloadRateLock.unlock();
        }
        return bufSize;
    }

    @Override
    public void closeDownloadRate() {
        downloadRateLock.lock();
        try {
            isStart = false;
            cancelTimerTask();
            // Raising the budget to Integer.MAX_VALUE and signalling releases every blocked
            // reader, and each one then receives its full requested size.
            this.speedRateSecondLeft = Integer.MAX_VALUE;
            downloadRateCondition.signalAll();
        } finally {
            downloadRateLock.unlock();
        }
    }

    private void cancelTimerTask() {
        if (Objects.nonNull(timerTask)) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
    }

    @Override
    public boolean isOpenDownloadRate() {
        return isStart;
    }
}
