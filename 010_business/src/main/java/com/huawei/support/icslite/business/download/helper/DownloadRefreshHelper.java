/*
 * Drives the workers of one segmented download from the task's points rows, each {start, current,
 * end}. startDownload starts up to three DownloadFileThread workers on unfinished rows and stores
 * them in the task's threads array; refreshDownloadSingleDto copies each worker's progress back
 * into the rows and appends the estimated downloaded total to a bounded history of sizes and
 * times. readyAndStart launches the task-level SingleTaskThread. One instance is shared through a
 * lazily loaded holder.
 */
package com.huawei.support.icslite.business.download.helper;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.thread.DownloadFileThread;
import com.huawei.support.icslite.business.download.thread.SingleTaskThread;
import com.huawei.support.icslite.business.download.util.DownloadSingleUtils;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;

import java.util.Deque;

/**
 * 大文件下载助手类
 */
public class DownloadRefreshHelper {
    /**
     * 内部静态类
     */
    private static class DownloadRefreshHelperHolder {
        /**
         * The holder is loaded on the first getInstance call and the JVM initializes it once, so
         * creation needs no locking.
         */
        private static final DownloadRefreshHelper INSTANCE = new DownloadRefreshHelper();
    }

    public static DownloadRefreshHelper getInstance() {
        return DownloadRefreshHelperHolder.INSTANCE;
    }

    /**
     * 函数功能: 按照分段点为未完成的分段启动下载线程
     *
     * @param downloadSingleTaskDto 单个下载任务
     */
    public void startDownload(DownloadSingleTaskDto downloadSingleTaskDto) {
        long[][] points = downloadSingleTaskDto.getPoints();
        if (points == null) {
            return;
        }
        DownloadFileThread[] threads = downloadSingleTaskDto.getThreads();
        int count = 0;
        long fileSize = downloadSingleTaskDto.getFileSize();
        // threads must have at least three slots; count survives across slots, so each row is
        // examined once and the three slots take the first three unfinished rows in order, leaving
        // a slot null when none remain.
        for (int i = 0; i < 3; i++) {
            threads[i] = null;
            // 记录当前已开启的线程数组，需要实时刷新
            long[] pendingPoint = null;
            // 试着在未下载完成的点中寻找
            while (count < points.length) {
                // 寻找数组下标，每次不用从头开始查找
                int pointIndex = count++;
                // 当前下载点
                long currentPoint = points[pointIndex][1];
                // 查询的终止点
                long endPoint = points[pointIndex][2];
                // 如果查询到有数据未下载完成，符合进行下载的情况
                if (currentPoint < endPoint) {
                    pendingPoint = points[pointIndex];
                    // 有符合的分段了，跳出while循环
                    break;
                }
            }
            if (pendingPoint != null) {
                // The download URL is resolved through getRealUrl for each worker.
                DownloadFileThread downloadFileThread = new DownloadFileThread(pendingPoint, fileSize,
                    downloadSingleTaskDto.getDownloadFilePath(),
                    DownloadManangeUtils.getRealUrl(downloadSingleTaskDto.getDownloadUrl()));
                threads[i] = downloadFileThread;
                DownloadSingleUtils.executeThread(downloadFileThread);
                // 已启动的分段从待下载队列中移除
                if (downloadSingleTaskDto.getPointQueue().contains(downloadFileThread.getStartPoint())) {
                    downloadSingleTaskDto.getPointQueue().poll();
                }
            }
        }
    }

    /**
     * 函数功能: 刷新各分段的当前下载点并统计已下载大小
     *
     * @param downloadSingleTaskDto 单个下载任务
     */
    public void refreshDownloadSingleDto(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Rows are matched to a worker by start offset; the row's current offset takes the
        // worker's, and the worker's progress is its current minus its start.
        DownloadFileThread[] threads = downloadSingleTaskDto.getThreads();
        long[][] points = downloadSingleTaskDto.getPoints();
        if (points == null) {
            return;
        }
        long currentTotalSize = 0;
        long totalSize = 0;
        for (DownloadFileThread thread : threads) {
            if (thread != null) {
                // 单个线程已下载大小
                long threadDownloadSize = 0;
                for (int j = 0; j < points.length; j++) {
                    if (points[j][0] == thread.getStartPoint()) {
                        // 刷新download单个dto对象中的points存储current point当前下载点部分;
                        points[j][1] = thread.getCurrentPoint();
                        // 计算单个线程已下载的大小
                        threadDownloadSize = thread.getCurrentPoint() - thread.getStartPoint();
                        break;
                    }
                }
                // 已完成分段的大小加上各线程已下载的大小
                int downloadSplitCount = downloadSingleTaskDto.getDownloadSplitCount().get();
                // Completed segments are valued at row 0's end. Example: two done segments with
                // row 0 ending at 83, plus workers at 10 and 20 bytes, gives 166 + 30 = 196.
                long preAppendSize = downloadSplitCount * points[0][2];
                currentTotalSize += threadDownloadSize;
                // Set only for a live worker, so with every slot null the recorded total is 0.
                totalSize = currentTotalSize + preAppendSize;
            }
        }
        // 记录历史文件下载记录
        recordDownloadSizeAndTime(downloadSingleTaskDto, totalSize);
    }

    /**
     * 函数功能: 启动单个下载任务的线程
     *
     * @param downloadSingleTaskDto 单个下载任务
     */
    public void readyAndStart(DownloadSingleTaskDto downloadSingleTaskDto) {
        // 文件名为默认名称时不启动下载
        if (StringUtils.equalsIgnoreCase(downloadSingleTaskDto.getIsDefaultName(), "1")) {
            return;
        }
        // The thread is submitted for execution before it is stored on the task.
        SingleTaskThread singleTaskThread = new SingleTaskThread(downloadSingleTaskDto, downloadSingleTaskDto.getDownloadUrl());
        DownloadSingleUtils.executeThread(singleTaskThread);
        downloadSingleTaskDto.setSingleTaskThread(singleTaskThread);
    }

    /**
     * 函数功能: 记录已下载文件大小和对应时间
     *
     * @param downloadSingleTaskDto 单个下载任务
     * @param totalSize 已下载总大小
     */
    private void recordDownloadSizeAndTime(DownloadSingleTaskDto downloadSingleTaskDto, long totalSize) {
        // Keeps at most 20 paired samples, dropping the oldest of each deque before adding.
        Deque<Long> times = downloadSingleTaskDto.getTimes();
        Deque<Long> downloadSizes = downloadSingleTaskDto.getDownloadSizes();
        // 最多记录20次
        if (times.size() == 20) {
            times.poll();
        }
        // 最多记录20次
        if (downloadSizes.size() == 20) {
            downloadSizes.poll();
        }
        times.add(System.currentTimeMillis());
        downloadSizes.add(totalSize);
        // 最新记录小于最早记录时，清空历史数据
        if (downloadSizes.getLast() < downloadSizes.getFirst()) {
            downloadSizes.clear();
            times.clear();
        }
    }
}
