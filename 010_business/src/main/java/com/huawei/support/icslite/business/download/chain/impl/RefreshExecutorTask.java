/*
 * Drives segmented downloading for tasks whose current status is downloading or validate. Each
 * point is a long[]: index 0 is the segment start, index 1 the current position and index 2 the
 * end. A segment is finished when index 1 reaches index 2. Up to three worker threads are tracked.
 * When one finishes, its segment is forced to complete, and the next start point from the task's
 * queue is given to a new thread in the same slot. Once every segment is finished, the task goes
 * to the processor chain's completed handler.
 */
package com.huawei.support.icslite.business.download.chain.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_VALIDATE;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.chain.RefreshChain;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.process.ProcessorChain;
import com.huawei.support.icslite.business.download.thread.DownloadFileThread;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;

import java.util.Optional;

/**
 * 依据下载情况，分配不同的线程进行下载
 *
 */
public class RefreshExecutorTask implements RefreshChain {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(RefreshExecutorTask.class);

    @Override
    public boolean canApply(DownloadSingleTaskDto downloadSingleTaskDto) {
        return StringUtils.equalsAny(downloadSingleTaskDto.getCurrentStatus(), DOWNLOAD_STATUS_DOWNLOADING,
            DOWNLOAD_STATUS_VALIDATE);
    }

    @Override
    public void refreshProcess(DownloadSingleTaskDto downloadSingleTaskDto) {
        long[][] points = downloadSingleTaskDto.getPoints();
        // A null points array, or any segment with an end of 0, ends the pass without touching
        // threads. For example, {{0, 0, 0}} returns here.
        boolean hasPoint = checkPoint(points);
        if (!hasPoint) {
            return;
        }
        DownloadFileThread[] threads = downloadSingleTaskDto.getThreads();
        // Only the first three slots are examined, so threads must hold at least three entries.
        // Null slots are skipped.
        for (int i = 0; i < 3; i++) {
            if (threads[i] == null) {
                continue;
            }
            // 判断是否有完成的线程
            boolean isDownloadOver = threads[i].isDownloadOver();
            if (isDownloadOver) {
                // 执行完成线程的回调逻辑
                pointCompleteHandler(points, threads[i]);

                //从队列中获取区间的起始位置
                if (downloadSingleTaskDto.getPointQueue().isEmpty()) {
                    // An empty queue stops the scan of the remaining slots, so other finished
                    // threads wait for a later pass. The completion check below still runs.
                    break;
                }
                // If poll returns null, -1 is used, and the loop below starts a thread only for a
                // segment whose start equals -1.
                long startPoint = Optional.ofNullable(downloadSingleTaskDto.getPointQueue().poll()).orElse(-1L);
                // The split count rises before matching, so it grows even when no segment starts
                // at the polled value.
                downloadSingleTaskDto.getDownloadSplitCount().getAndIncrement();
                for (long[] point : points) {
                    if (point[0] == startPoint) {
                        DownloadFileThread downloadFileThread =
                            new DownloadFileThread(point, downloadSingleTaskDto.getFileSize(),
                                downloadSingleTaskDto.getDownloadFilePath(),
                                DownloadManangeUtils.getRealUrl(downloadSingleTaskDto.getDownloadUrl()));
                        // 替换线程
                        threads[i] = downloadFileThread;
                        // 执行下载
                        DownloadSingleUtils.executeThread(downloadFileThread);
                    }
                }
            }
        }
        // 检查下载是否全部完成
        for (long[] point : points) {
            // 存在未下载完成的区间
            if (point[1] < point[2]) {
                // Any unfinished segment, for example {100, 150, 200}, ends the pass without
                // completing the task.
                return;
            }
        }
        // Reached only when every segment is at its end, for example {0, 100, 100} and {100, 200,
        // 200}.
        ProcessorChain.getInstance().completedHandler(downloadSingleTaskDto);
    }

    /**
     * Marks the finished thread's segment as complete when its recorded position lags. For
     * example, with a thread start of 0, the segment {0, 40, 100} is logged and becomes {0, 100,
     * 100}. A segment whose position is still 0 is left as it is.
     */
    private void pointCompleteHandler(long[][] points, DownloadFileThread downloadFileThread) {
        long startPoint = downloadFileThread.getStartPoint();
        for (long[] point : points) {
            if (point[1] < point[2] && point[1] != 0L && point[0] == startPoint) {
                CodeCCUtils.INSTANCE.errorLog(log,
                    "the Segment is downloaded. but no updated. current is {0}, end is {1}", point[1],
                    point[2]);
                point[1] = point[2];
            }
        }
    }

    /**
     * Returns false for null points or for any segment with an end of 0. An empty array returns
     * true.
     */
    private boolean checkPoint(long[][] points) {
        if (points == null) {
            return false;
        }
        for (long[] point : points) {
            if (point[2] == 0) {
                return false;
            }
        }
        return true;
    }
}
