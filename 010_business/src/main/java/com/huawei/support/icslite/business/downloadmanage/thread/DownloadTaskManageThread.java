package com.huawei.support.icslite.business.downloadmanage.thread;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.FilterChain;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.service.impl.DownloadInfoServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadRefreshServiceHandler;
import com.huawei.support.icslite.business.download.service.impl.DownloadSingleServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Generated;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 下载管理主线程
 */
public class DownloadTaskManageThread extends Thread {
    @Generated
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadTaskManageThread.class);

    private static final String FIRST_SYNC_DOWNLOAD_COUNT = "1";

    private static final String SECOND_SYNC_DOWNLOAD_COUNT = "2";

    private static final String THIRD_SYNC_DOWNLOAD_COUNT = "5";

    private static final String FOURTH_SYNC_DOWNLOAD_COUNT = "10";

    private static final FilterChain FILTER_CHAIN = new FilterChain();

    private static DownloadTaskManageThread instance = new DownloadTaskManageThread();

    private final Lock downloadManageLock = new ReentrantLock();
    private final Condition downloadManageCondition = downloadManageLock.newCondition();
    private volatile boolean isUse = true;
    private volatile boolean isLoop = true;
    private boolean isSignaled = false;

    private int counter = 0;

    private DownloadTaskManageThread() {
        super.setName("DownloadTaskManage");
        setUncaughtExceptionHandler((thiz, exception) -> {
            CodeCCUtils.INSTANCE.errorLog(log, thiz.getName(), exception);
            // 重启次数超过上限后不再重启
            if (DownloadConstants.RESTART_DM_THREAD_NUM.get() > DownloadConstants.MAX_RESTART_DM_THREAD_NUM) {
                return;
            }
            getNewThread();
            instance.start();
            DownloadConstants.RESTART_DM_THREAD_NUM.getAndIncrement();
        });
    }

    private synchronized void getNewThread() {
        instance = new DownloadTaskManageThread();
    }

    /**
     * 获取DownloadTaskManageThread实例
     *
     * @return 获取线程
     */
    public static DownloadTaskManageThread getInstance() {
        return instance;
    }

    /**
     * 启动DownloadTaskManageThread
     */
    public void toStart() {
        isLoop = true;
        signal();
    }

    private void signal() {
        downloadManageLock.lock();
        isUse = true;
        isSignaled = true;
        try {
            downloadManageCondition.signal();
        } finally {
            downloadManageLock.unlock();
        }
    }

    @Override
    public void run() {
        CodeCCUtils.INSTANCE.infoLog(log, "DownloadTaskManage Thread run start");
        while (isLoop) {
            if (isStop()) {
                downloadManageLock.lock();
                try {
                    // A resume or delete only sets the next status, which isStop does not see,
                    // so a signal since the last check also skips the wait.
                    if (isStop() && !isSignaled) {
                        isUse = false;
                        downloadManageCondition.await();
                    }
                    isSignaled = false;
                } catch (InterruptedException e) {
                    CodeCCUtils.INSTANCE.errorLog(log, "await: ", e);
                } finally {
                    downloadManageLock.unlock();
                }
            }

            // 开启下载任务刷新
            try {
                refreshData();
            } catch (Exception e) {
                CodeCCUtils.INSTANCE.errorLog(log, "refresh data exception.", e);
            }

            // 休眠50毫秒
            try {
                TimeUnit.MILLISECONDS.sleep(50L);
            } catch (InterruptedException e) {
                CodeCCUtils.INSTANCE.errorLog(log, "Download Task schedule, interrupted.", e);
            }
        }
        CodeCCUtils.INSTANCE.infoLog(log, "DownloadTaskManage Thread run end");
    }

    private boolean isStop() {
        // 没有进行中的任务，并且等待队列里面任务也为空，认为任务已经跑完了
        return BooleanUtils.and(new boolean[]{
                DownloadInfoServiceHandler.getInstance().getDownloadingCount() == 0,
                DownloadInfoServiceHandler.getInstance().getWaitCount() == 0,
                DownloadInfoServiceHandler.getInstance().getLoadingCount() == 0,
                DownloadInfoServiceHandler.getInstance().getVerifyingCount() == 0,
                DownloadInfoServiceHandler.getInstance().getDeletingCount() == 0,
                DownloadInfoServiceHandler.getInstance().getSignVerifyingCount() == 0,
        });
    }

    public boolean isUse() {
        return isUse;
    }

    /**
     * 刷新下载数据
     */
    private void refreshData() {
        // 刷新中间任务数据
        DownloadRefreshServiceHandler.getInstance().refreshDownloadingData();

        // 刷新等待任务数据到加载数据
        DownloadRefreshServiceHandler.getInstance().refreshWaitData(getMaxSyncDownloadCount());

        // 刷新下载数据
        DownloadInfoServiceHandler.getInstance().getDownloadingList().forEach(FILTER_CHAIN::refreshProcess);

        refreshPointData();

        // 开启下载任务刷新
        DownloadRefreshServiceHandler.getInstance().refreshStartDownload();
    }

    private void refreshPointData() {
        // 约 1 分钟会再来,更新数据库一次,保证异常情况下只会丢失一分钟的续传数据
        if (counter == 1000) {
            counter = 0;
            DownloadSingleServiceHandler.getInstance().writeAllPoint();
        }
        counter++;
    }

    private int getMaxSyncDownloadCount() {
        String threadNum = ConfigServiceHandler.getInstance().getOrSetDefault("download.max.concurrency.number", THIRD_SYNC_DOWNLOAD_COUNT);
        int maxSyncDownloadCount;
        if (!StringUtils.equalsAny(threadNum, FIRST_SYNC_DOWNLOAD_COUNT, SECOND_SYNC_DOWNLOAD_COUNT, THIRD_SYNC_DOWNLOAD_COUNT, FOURTH_SYNC_DOWNLOAD_COUNT)) {
            maxSyncDownloadCount = Integer.parseInt(THIRD_SYNC_DOWNLOAD_COUNT);
            CodeCCUtils.INSTANCE.errorLog(log, "The maximum number of downloads is abnormal. The application uses the default value.");
        } else {
            maxSyncDownloadCount = Integer.parseInt(threadNum);
        }
        return maxSyncDownloadCount;
    }
}
