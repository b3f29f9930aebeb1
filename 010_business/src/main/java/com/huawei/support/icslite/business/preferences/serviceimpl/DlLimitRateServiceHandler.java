/*
 * Throttles downloads to a bytes-per-second budget that a timer refills once a second.
 * openDownloadRate schedules a task on the static TIMER. Each second that task resets
 * speedRateSecondLeft to speedRateSetting and wakes waiting threads. Download threads call
 * getLeftBufferSize, which blocks while the budget is zero and then takes up to the requested size
 * from it. closeDownloadRate cancels the task and makes the budget effectively unlimited. The rate
 * is read from configuration at construction, and updateSpeedControlByService can replace it with
 * a server value; downloadRateLock guards the budget, the setting and the task reference.
 */
package com.huawei.support.icslite.business.preferences.serviceimpl;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.UrlDataServiceHandler;
import com.huawei.support.icslite.business.preferences.constant.DownloadConfigConstants;
import com.huawei.support.icslite.business.preferences.constant.PreferenceConstants;
import com.huawei.support.icslite.business.preferences.service.DlLimitRateService;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ics下载限速处理类
 *
 */
public class DlLimitRateServiceHandler implements DlLimitRateService {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DlLimitRateServiceHandler.class);

    /**
     * One timer thread is shared, and only one DownloadTimerTask is kept scheduled on it because
     * openDownloadRate cancels the previous task first.
     */
    private static final Timer TIMER = new Timer("downloadRateTimer");

    private final ReentrantLock downloadRateLock = new ReentrantLock();

    private final Condition downloadRateCondition = downloadRateLock.newCondition();

    /**
     * Bytes allowed per second: the configured value multiplied by DownloadConfigConstants.KB,
     * written under downloadRateLock.
     */
    private int speedRateSetting = 0;

    /**
     * Bytes still grantable in the current second; it starts at 0, so getLeftBufferSize blocks
     * until the first timer tick or until closeDownloadRate runs.
     */
    private int speedRateSecondLeft = 0;

    /**
     * volatile so that isOpenDownloadRate can read it without taking the lock.
     */
    private volatile boolean isStart = false;

    private TimerTask timerTask = null;

    /**
     * Limiting starts here only when speed.type is "1" or speed.control.type is "false", and a
     * speed value is stored; Integer.parseInt throws NumberFormatException for a non-numeric
     * stored speed.
     */
    private DlLimitRateServiceHandler() {
        // 判断是否开启了限速,开启了将其设为开启态
        if ((StringUtils.equals(ConfigServiceHandler.getInstance().get("download.control.speed.type"),
            "1")
            || StringUtils.equals(ConfigServiceHandler.getInstance().get("download.speed.control.type"),
            "false"))
            && StringUtils.isNotBlank(ConfigServiceHandler.getInstance().get("download.control.speed"))) {
            openDownloadRate(Integer.parseInt(ConfigServiceHandler.getInstance()
                .get("download.control.speed")));
        }
    }

    public static DlLimitRateServiceHandler getInstance() {
        return DlLimitRateServiceHandlerHolder.INSTANCE;
    }

    /**
     * 获取离线服务器限速设置控制编号,根据编号情况，调整限速配置
     */
    @Override
    public void updateSpeedControlByService() {
        // With no network connection the default speed is applied, and setServiceSpeedControl
        // skips it if it already equals the stored value.
        if (NetworkConnServiceHandler.getInstance().isClosed()) {
            setServiceSpeedControl(PreferenceConstants.DEFAULT_DOWNLOAD_CONTROL_SPEED);
            return;
        }
        String controlValue;
        try {
            // The request URL is the configured template with the control-value key inserted by
            // String.format.
            HttpClientDto defaultOkHttp = NetworkServiceHandler.getInstance()
                .getHttpClientDefault()
                .newBuilder()
                .url(String.format(Locale.ROOT,
                    UrlDataServiceHandler.getInstance()
                        .getUrlFromConfig("icslite.pilot.urldata.url"),
                    "icslite.download.control.value"))
                .build();
            controlValue = NetWorkUtil.get(defaultOkHttp);
            CodeCCUtils.INSTANCE.infoLog(log, "Get service speed control success, get value {0}", controlValue);
        } catch (DownloadException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "UpdateSpeedControlByService response is failed.", e);
            // A failed request returns without touching the stored speed or the running timer.
            return;
        }

        // 服务端返回值为空时清空限速配置并关闭限速
        if (StringUtils.isBlank(controlValue)) {
            CodeCCUtils.INSTANCE.infoLog(log, "Speed control value is empty, close speed control");
            ConfigServiceHandler.getInstance().set("download.control.speed", "");
            closeDownloadRate();
            return;
        }
        setServiceSpeedControl(controlValue);
    }

    /**
     * Stores the value and restarts the timer only when it differs from the stored speed, so
     * repeated polls with the same value keep the running task and the current budget.
     */
    private void setServiceSpeedControl(String controlValue) {
        // 相同的设置值跳过
        if (StringUtils.equals(controlValue, ConfigServiceHandler.getInstance()
            .get("download.control.speed"))) {
            return;
        }

        CodeCCUtils.INSTANCE.infoLog(log, "Get a new speed control value {0}, restart download rate timer!",
            controlValue);
        ConfigServiceHandler.getInstance().set("download.control.speed", controlValue);
        openDownloadRate(Integer.parseInt(controlValue));
    }

    /**
     * 获取限速数值，并将单位换算为字节,不是限速状态情况下返回0
     *
     * @return 字节单位限速数值
     */
    @Override
    public long getConfigRate() {
        // Reads only configuration, not isStart, and returns a value only when speed.type is "1"
        // and a speed is stored; for example, a stored "100" returns 100 * KB computed as a long.
        if (StringUtils.equals(ConfigServiceHandler.getInstance().get("download.control.speed.type"),
            "1")) {
            String speed = ConfigServiceHandler.getInstance().get("download.control.speed");
            if (StringUtils.isBlank(speed)) {
                return 0L;
            }
            return Long.parseLong(speed) * DownloadConfigConstants.KB;
        }
        return 0L;
    }

    /**
     * 开启下载限速
     *
     * @param inputRate 输入的下载限速数值
     */
    @Override
    public void openDownloadRate(int inputRate) {
        OperationLogUtils.INSTANCE.successOperationLog("icslite-common",
            "SAVE", "The download config save dl speed is change.");
        downloadRateLock.lock();
        try {
            // Cancelling first leaves a single refill task, and purge removes cancelled tasks from
            // the timer queue.
            cancelTimerTask();
            TIMER.purge();
            isStart = true;
            speedRateSetting = inputRate * DownloadConfigConstants.KB;
            timerTask = new DownloadTimerTask();
            // The first run is immediate (new Date()) and later runs follow every 1000 ms, so
            // waiting callers get a budget right away.
            TIMER.schedule(timerTask, new Date(), 1000L);
            CodeCCUtils.INSTANCE.infoLog(log, "Open download rate task is success,settings rate is {0}",
                speedRateSetting);
        } finally {
            downloadRateLock.unlock();
        }
    }

    /**
     * 获取缓冲区大小
     * 每秒更新
     *
     * @param bufferSize 最大缓冲区大小
     * @return 限速设置后首先阻塞，等待timertask定时唤醒，唤醒后将剩余空间，如果剩余空间不足，返回剩余空间，如果足够，正常返回
     */
    @Override
    public int getLeftBufferSize(int bufferSize) {
        downloadRateLock.lock();
        int bufSize = bufferSize;
        try {
            // A loop rather than an if handles spurious wakeups and the case where another waiter
            // takes the whole refill first.
            while (speedRateSecondLeft == 0) {
                downloadRateCondition.await();
            }

            // 最大上线为剩余缓冲区可分配的大小
            if (bufSize > speedRateSecondLeft) {
                bufSize = speedRateSecondLeft;
            }
            speedRateSecondLeft -= bufSize;
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.warnLog(log, "GetLeftBufferSize await has interruptedException");
            Thread.currentThread().interrupt();
            // An interrupted wait returns 0 and restores the interrupt flag for the caller.
            bufSize = 0;
        } finally {
            downloadRateLock.unlock();
        }
        return bufSize;
    }

    /**
     * 关闭下载限速
     *
     */
    @Override
    public void closeDownloadRate() {
        downloadRateLock.lock();
        try {
            isStart = false;
            cancelTimerTask();
            // Integer.MAX_VALUE lets each waiting and later caller receive its full buffer without
            // blocking.
            speedRateSecondLeft = Integer.MAX_VALUE;
            // 定时任务已取消，需主动唤醒阻塞在await上的线程，否则其会一直等待
            // 函数执行signal或者signalAll方法，必须在拥有lock的情况下才能使用。
            downloadRateCondition.signalAll();
        } finally {
            downloadRateLock.unlock();
        }
    }

    private void cancelTimerTask() {
        if (Objects.nonNull(timerTask)) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 检查是否限速
     *
     * @return true代表已经限速
     */
    @Override
    public boolean isOpenDownloadRate() {
        return isStart;
    }

    /**
     * The holder defers construction, and with it the configuration read in the constructor, until
     * the first getInstance call; class initialisation runs it once.
     */
    private static class DlLimitRateServiceHandlerHolder {
        private static final DlLimitRateServiceHandler INSTANCE = new DlLimitRateServiceHandler();
    }

    private class DownloadTimerTask extends TimerTask {
        @Override
        public void run() {
            downloadRateLock.lock();
            try {
                // Each tick replaces the budget rather than adding to it, so bytes left unused in
                // one second do not carry over.
                speedRateSecondLeft = speedRateSetting;
                // 函数执行signal或者signalAll方法，必须在拥有lock的情况下才能使用。

                downloadRateCondition.signalAll();
            } finally {
                downloadRateLock.unlock();
            }
        }
    }
}
