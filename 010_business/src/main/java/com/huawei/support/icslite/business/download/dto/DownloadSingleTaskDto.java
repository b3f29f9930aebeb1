/*
 * State of one download task: identity, file location, sizes, status, timing, error and source
 * details, plus the threads and per-split breakpoint data used while it runs. Lombok generates a
 * getter and setter for each field. The explicit threads and points accessors hand out the arrays
 * themselves, so callers share them. Tasks sort by creation time, then by task id.
 */
package com.huawei.support.icslite.business.download.dto;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_WAITING;

import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.thread.DownloadFileThread;
import com.huawei.support.icslite.business.download.thread.DownloadVerifyThread;
import com.huawei.support.icslite.business.download.thread.SingleTaskThread;

import java.io.File;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import lombok.Setter;

/**
 * 实体对象
 */
@Getter
@Setter
public class DownloadSingleTaskDto implements Comparable<DownloadSingleTaskDto> {
    private String taskId;

    /**
     * One slot per split, SPLITTER_COUNT (3) in all; each slot stays null until it is assigned.
     */
    private DownloadFileThread[] threads = new DownloadFileThread[DownloadConstants.SPLITTER_COUNT];

    private Deque<Long> times = new LinkedList<>();

    private Deque<Long> downloadSizes = new LinkedList<>();

    /**
     * Starts as the text 0.00B, so a display value exists before any speed is computed.
     */
    private String speedRate = "0.00B";

    private SingleTaskThread singleTaskThread;

    private DownloadVerifyThread downloadVerifyThread;

    private long[][] points;

    private ArrayBlockingQueue<Long> pointQueue;

    private AtomicInteger downloadSplitCount = new AtomicInteger(0);

    private long fileSize;

    private long downloadSize;

    private String fileName;

    private String downloadDir;

    private String currentStatus = DOWNLOAD_STATUS_WAITING;

    private String nextStatus;

    private String lastStatus;

    private String errorCode;

    private String errorMsg;

    private String isDefaultName = "0";

    private String downloadUrl;

    private long createTime;

    private long operateTime;

    private long taskBeginTime;

    private long taskEndTime;

    private long spendTime;

    private String category = DOWNLOAD_CATEGORY_DOWNLOADING;

    private String relativePath;

    private String oldDocId;

    private String browseUrl;

    private String originalDownloadDir;

    private String docId;

    private String taskType;

    private String loadingStatus;

    private boolean isStart;

    private String unZipFilePath;

    private String sha256;

    public DownloadFileThread[] getThreads() {
        return threads;
    }

    public long[][] getPoints() {
        return points;
    }

    public void setPoints(long[][] points) {
        this.points = points;
    }

    /**
     * 重写compareTo方法，按任务创建时间排序，创建时间相同时按任务ID排序
     *
     * @param taskDo 对比的对象
     * @return 比较结果
     */
    @Override
    public int compareTo(DownloadSingleTaskDto taskDo) {
        // Long.compare avoids the overflow that subtracting two times could cause; for example, 5
        // versus 9 gives a negative order, so the earlier task sorts first.
        int order = Long.compare(getCreateTime(), taskDo.getCreateTime());
        if (order != 0) {
            return order;
        }
        return StringUtils.compare(getTaskId(), taskDo.getTaskId());
    }

    @Override
    public boolean equals(Object obj) {
        // Identity equality, so two tasks that compare as 0 are still distinct objects in a
        // HashSet.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * 获取任务全路径
     *
     * @return 文件路径
     */
    public String getDownloadFilePath() {
        // Joins the directory and name with the platform separator; a null field becomes the text
        // null in the path.
        return downloadDir + File.separator + fileName;
    }
}
