package com.huawei.support.icslite.business.downloadmanage.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.service.impl.DownloadInfoServiceHandler;
import com.huawei.support.icslite.business.download.thread.DownloadFileThread;
import com.huawei.support.icslite.business.downloadmanage.util.CpuMonitorUtils;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Generated;

/**
 * Cpu统计线程
 */
public class CpuMonitorThread extends Thread {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(CpuMonitorThread.class);

    private final Lock cpuMonitorLock = new ReentrantLock();
    private final Condition cpuMonitorCondition = cpuMonitorLock.newCondition();
    private final Deque<Integer> cpuRecords = new LinkedList<>();
    private volatile boolean isUse = true;
    private boolean isSignaled = false;

    private CpuMonitorThread() {
        super.setName("CpuMonitorThread");
        setUncaughtExceptionHandler((thiz,exception) -> {
            CodeCCUtils.INSTANCE.errorLog(log, thiz.getName(), exception);
        });
    }

    /**
     * 获取CpuMonitorThread实例
     *
     * @return 获取线程
     */
    public static CpuMonitorThread getInstance() {
        return CpuMonitorThreadHandler.INSTANCE;
    }

    /**
     * 启动CpuMonitorThread
     */
    public void toStart() {
        signal();
    }

    private void signal() {
        cpuMonitorLock.lock();
        isUse = true;
        isSignaled = true;
        try {
            cpuMonitorCondition.signal();
        } finally {
            cpuMonitorLock.unlock();
        }
    }

    @Override
    public void run() {
        CodeCCUtils.INSTANCE.infoLog(log, "Download cpu monitor Thread run start");
        while (Boolean.TRUE) {
            if (isStop()) {
                cpuMonitorLock.lock();
                try {
                    if (isStop() && !isSignaled) {
                        isUse = false;
                        cpuMonitorCondition.await();
                    }
                    isSignaled = false;
                } catch (InterruptedException e) {
                    CodeCCUtils.INSTANCE.errorLog(log, "await: ", e);
                } finally {
                    cpuMonitorLock.unlock();
                }
            }

            try {
                if (cpuRecords.size() == DownloadConstants.CPU_RECORD_COUNT) {
                    cpuRecords.poll();
                }
                cpuRecords.add(CpuMonitorUtils.getInstance().getCpu());
                int cpus = countAverageCpu();
                monitorCpuAndOperate(cpus);
            } catch (Exception e) {
                CodeCCUtils.INSTANCE.errorLog(log, "Download monitor exception.", e);
            }

            try {
                TimeUnit.MILLISECONDS.sleep(DownloadConstants.CPU_RECORD_TIMES);
            } catch (InterruptedException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "Download cpu monitor, interrupted.", e);
            }
        }
        CodeCCUtils.INSTANCE.infoLog(log, "Download cpu monitor Thread run end");
    }

    private boolean isStop() {
        return DownloadInfoServiceHandler.getInstance().getDownloadingCount() == 0
                && DownloadInfoServiceHandler.getInstance().getWaitCount() == 0
                && DownloadInfoServiceHandler.getInstance().getLoadingCount() == 0;
    }

    private void monitorCpuAndOperate(int cpus) {
        List<DownloadSingleTaskDto> downloadingList = DownloadInfoServiceHandler.getInstance().getDownloadingList();
        for (DownloadSingleTaskDto downloadSingleTaskDto : downloadingList) {
            DownloadFileThread[] threads = downloadSingleTaskDto.getThreads();
            Arrays.stream(threads).filter(Objects::nonNull).forEach(downloadFileThread -> {
                if (cpus > DownloadConstants.CPU_MAX_RATE) {
                    downloadFileThread.splitterSleep();
                }
                if (cpus < DownloadConstants.CPU_MIN_RATE) {
                    downloadFileThread.splitterAwake();
                }
            });
        }
    }

    private int countAverageCpu() {
        OptionalDouble average = cpuRecords.stream().mapToInt(Integer::intValue).average();
        return average.isPresent() ? (int) average.getAsDouble() : 0;
    }

    public boolean isUse() {
        return isUse;
    }

    private static class CpuMonitorThreadHandler {
        private static final CpuMonitorThread INSTANCE = new CpuMonitorThread();
    }
}
