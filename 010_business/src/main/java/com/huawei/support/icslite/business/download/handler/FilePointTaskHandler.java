/*
 * Keeps the resume state of a segmented download in a side file named after the target path plus
 * ".info", holding a JSON array of objects with startPoint, currentPoint and endPoint. initPoint
 * either restores that state through readPoint or, when it cannot, clears stale files, sizes the
 * points array with initPointSize and lays out fresh segments with assignPoint, which also fills
 * the task's queue of start offsets still to fetch. Each points row is {start, current, end};
 * writeSinglePoint persists the current values and deletePoint removes the side file. Reading,
 * writing and deleting that file all lock on this class.
 */
package com.huawei.support.icslite.business.download.handler;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.downloadmanage.convert.TaskConverter;
import com.huawei.support.icslite.business.downloadmanage.util.DownloadManangeUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.download.attr.DownloadCode;
import com.huawei.support.icslite.download.service.impl.DownloadServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.io.FileUtils;

public class FilePointTaskHandler {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(FilePointTaskHandler.class);

    /**
     * Segment length in bytes, read once when the class loads, so later config changes are not
     * picked up.
     */
    private static final long DOWNLOAD_SINGLE_SPLIT_SIZE;

    /**
     * 函数功能: 初始化定点下载信息，优先读取已有的定点文件，否则重新分段
     *
     * @param downloadSingleTaskDto 单个下载任务
     * @return 初始化是否成功
     */
    public static boolean initPoint(DownloadSingleTaskDto downloadSingleTaskDto) {
        // A non-positive size skips segmentation yet reports success, and this method then sets no
        // points for the task.
        if (downloadSingleTaskDto.getFileSize() <= 0L) {
            CodeCCUtils.INSTANCE.errorLog(log, "downloadFile size error,not normal file size!");
            return true;
        }
        String filePath = downloadSingleTaskDto.getDownloadFilePath();
        // 存储定点信息
        File pointFile = FileUtils.getFile(getPointerPath(downloadSingleTaskDto));
        // 目标下载的路径文件
        File downloadFile = FileUtils.getFile(filePath);
        // Resume path: both files must be regular files and the saved JSON must parse; readPoint
        // deletes an unreadable side file and returns false, which falls through to a fresh
        // layout.
        if (pointFile.isFile() && downloadFile.isFile() && readPoint(downloadSingleTaskDto)) {
            return true;
        }
        // Reached only when resuming failed; a directory at either path fails the task with a
        // localized message instead of being deleted.
        if (pointFile.isDirectory() || downloadFile.isDirectory()) {
            downloadSingleTaskDto.setErrorCode(DownloadCode.ERROR_FILE_IS_DIRECTORY.getDownloadCode());
            downloadSingleTaskDto.setErrorMsg(I18nResources.INSTANCE.getValueByKey("download.error.file.is.directory"));
            return false;
        }
        // A leftover target whose length differs from the expected size is removed together with
        // its side file before the fresh layout; a target already at the full length is kept.
        if (downloadFile.exists() && (downloadFile.length() != downloadSingleTaskDto.getFileSize())) {
            if (!downloadFile.delete()) {
                CodeCCUtils.INSTANCE.errorLog(log, "Delete downloadFile error,download file is null");
                return false;
            }
            if (pointFile.exists() && !pointFile.delete()) {
                CodeCCUtils.INSTANCE.errorLog(log, "Delete downloadFile error,point file is null");
                return false;
            }
        }
        // The completed-segment counter from an earlier attempt is zeroed and the task record
        // persisted, so stored progress matches the fresh layout.
        if (downloadSingleTaskDto.getDownloadSplitCount().get() > 0) {
            downloadSingleTaskDto.getDownloadSplitCount().set(0);
            DownloadServiceHandler.getInstance().updateTask(TaskConverter.INSTANCE.dtoToDo(downloadSingleTaskDto));
        }
        // 初始化下载进度
        initPointSize(downloadSingleTaskDto, downloadSingleTaskDto.getFileSize());
        // 分段
        assignPoint(downloadSingleTaskDto);
        return true;
    }

    /**
     * Splits the file evenly over the already sized rows, the last segment taking the remainder,
     * queues every start offset and saves the layout. Example: 250 bytes over 3 rows gives
     * averageSize 83 and segments 0-83, 83-166 and 166-250. currentPoint starts equal to
     * startPoint, so no segment counts as done.
     */
    private static void assignPoint(DownloadSingleTaskDto downloadSingleTaskDto) {
        JSONArray array = new JSONArray();
        long[][] points = downloadSingleTaskDto.getPoints();
        if (points == null || points.length == 0) {
            return;
        }
        int length = points.length;
        ArrayBlockingQueue<Long> pointQueue = new ArrayBlockingQueue<>(length);
        long averageSize = downloadSingleTaskDto.getFileSize() / points.length;
        for (int i = 0; i < length; i++) {
            JSONObject pointObj = new JSONObject();
            // The int index is widened to long by the multiplication, so offsets past 2 GiB do not
            // overflow.
            long startPoint = i * averageSize;
            pointObj.put("startPoint", startPoint);
            pointObj.put("currentPoint", startPoint);
            points[i][0] = startPoint;
            points[i][1] = startPoint;
            pointQueue.add(startPoint);
            long endPoint = i == length - 1 ? downloadSingleTaskDto.getFileSize() : (i + 1) * averageSize;
            pointObj.put("endPoint", endPoint);
            points[i][2] = endPoint;
            array.add(pointObj);
        }
        downloadSingleTaskDto.setPointQueue(pointQueue);
        writePointFile(getPointerPath(downloadSingleTaskDto), JSONObject.toJSONString(array));
    }

    /**
     * 函数功能: 根据文件大小计算分段数，并且存入到downloadSingleTaskDto下载 单个对象dto的points中去;
     *
     * @param downloadSingleTaskDto 单个下载任务
     * @param fileSize 文件大小
     */
    public static void initPointSize(DownloadSingleTaskDto downloadSingleTaskDto, long fileSize) {
        if (fileSize <= 0) {
            return;
        }
        // 计算要分多少个段进行下载，向上取整
        int splitCount = (int) ((fileSize - 1) / DOWNLOAD_SINGLE_SPLIT_SIZE + 1);
        // 设置每个文件段的起始文件和结束字节
        long[][] points = new long[splitCount][3];
        // Rows stay all zero until assignPoint or readPoint fills them; validatedPoints treats a
        // zero end in row 0 as this unfilled state.
        downloadSingleTaskDto.setPoints(points);
    }

    static {
        // Runs at class load, so the config service must answer before this class is first used.
        DOWNLOAD_SINGLE_SPLIT_SIZE = getDownloadSingleSplitSize();
    }

    /**
     * With the default, "100*1024*1024" yields 104857600; a blank value, or any factor that is not
     * a whole number, including the empty factor in "10**2", falls back to 100 MiB.
     */
    private static long getDownloadSingleSplitSize() {
        // 配置值形如 a*b*c，结果为各因子的乘积
        String singleSplitSize = ConfigServiceHandler.getInstance().get("download.single.split.size");
        if (StringUtils.isBlank(singleSplitSize)) {
            return 100 * 1024 * 1024;
        }
        try {
            String[] split = singleSplitSize.split("\\*");
            long result = 1L;
            for (String s : split) {
                long number = Long.parseLong(s);
                result *= number;
            }
            return result;
        } catch (NumberFormatException e) {
            CodeCCUtils.INSTANCE.errorLog(log, "{0} : Long.parseLong numberFormatException", singleSplitSize);
            return 100 * 1024 * 1024;
        }
    }

    /**
     * 函数功能: 将当前各分段的下载进度写入定点文件;
     *
     * @param downloadSingleTaskDto 单个下载任务
     */
    public static void writeSinglePoint(DownloadSingleTaskDto downloadSingleTaskDto) {
        String pointerPath = getPointerPath(downloadSingleTaskDto);
        // Nothing is written while points are absent or unfilled, so an empty layout never
        // overwrites a saved one.
        if (validatedPoints(downloadSingleTaskDto)) {
            return;
        }
        // The whole side file is replaced with the current in-memory rows.
        JSONArray array = writePointData(downloadSingleTaskDto);
        writePointFile(pointerPath, JSONObject.toJSONString(array));
    }

    private static String getPointerPath(DownloadSingleTaskDto downloadSingleTaskDto) {
        return downloadSingleTaskDto.getDownloadFilePath() + ".info";
    }

    /**
     * Returns true when writing must be skipped: no points array, or a first row whose end is
     * still 0.
     */
    private static boolean validatedPoints(DownloadSingleTaskDto downloadSingleTaskDto) {
        long[][] points = downloadSingleTaskDto.getPoints();
        if (points == null) {
            return true;
        }
        return points[0][2] == 0L;
    }

    /**
     * Static synchronized, so writes from every task serialize on the class lock that
     * readPointFile and deletePointFile also take, and reads and deletes through this class do not
     * interleave with a write.
     */
    private static synchronized void writePointFile(String pointerPath, String data) {
        IcsFileUtils.writeFileContent(pointerPath, data);
    }

    /**
     * Builds the JSON form in row order without touching disk; readPoint pairs array entries with
     * rows by that same index.
     */
    private static JSONArray writePointData(DownloadSingleTaskDto downloadSingleTaskDto) {
        JSONArray pointArray = new JSONArray();
        long[][] points = downloadSingleTaskDto.getPoints();
        for (long[] point : points) {
            JSONObject pointObj = new JSONObject();
            pointObj.put("startPoint", point[0]);
            pointObj.put("currentPoint", point[1]);
            pointObj.put("endPoint", point[2]);
            pointArray.add(pointObj);
        }
        return pointArray;
    }

    private static synchronized String readPointFile(String pointFilePath) {
        return IcsFileUtils.readFileContent(pointFilePath, null);
    }

    /**
     * Restores rows and the pending queue from the side file. Rows whose current offset reached
     * their end only raise the split counter; the rest queue their start. Example: rows ending 83
     * (current 83), 166 (current 100) and 250 (current 166) give count 1 and queue [83, 166].
     */
    private static boolean readPoint(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Reset first so the count reflects only the file being read.
        downloadSingleTaskDto.getDownloadSplitCount().set(0);
        String pointFilePath = getPointerPath(downloadSingleTaskDto);
        String pointData = readPointFile(pointFilePath);
        // Content not starting with '[' is rejected before any parsing is tried.
        if (!StringUtils.startsWith(pointData, "[")) {
            return readPointError(pointFilePath);
        }
        JSONArray pointArray;
        try {
            pointArray = JSON.parseArray(pointData);
        } catch (JSONException e) {
            return readPointError(pointFilePath);
        }
        if (pointArray == null) {
            return readPointError(pointFilePath);
        }
        // 初始化赋值points
        readInit(downloadSingleTaskDto, pointArray);
        long[][] points = downloadSingleTaskDto.getPoints();
        // A fresh queue replaces any set by readInit; its capacity equals the row count and each
        // row adds at most once, so add cannot overflow it.
        ArrayBlockingQueue<Long> pointQueue = new ArrayBlockingQueue<>(points.length);
        for (int i = 0; i < points.length; i++) {
            long startPoint = pointArray.getJSONObject(i).getLong("startPoint");
            long currentPoint = pointArray.getJSONObject(i).getLong("currentPoint");
            long endPoint = pointArray.getJSONObject(i).getLong("endPoint");
            if (currentPoint >= endPoint) {
                // 当前值已经大于等于终止点,表示，这一部分已经下载完成
                downloadSingleTaskDto.getDownloadSplitCount().getAndIncrement();
            } else {
                // 当前值小于终止点，表示，这一部分需要下载
                pointQueue.add(startPoint);
            }
            points[i][0] = startPoint;
            points[i][1] = currentPoint;
            points[i][2] = endPoint;
        }
        downloadSingleTaskDto.setPointQueue(pointQueue);
        return true;
    }

    private static boolean readPointError(String pointFilePath) {
        DownloadManangeUtils.deleteFile(FileUtils.getFile(pointFilePath));
        CodeCCUtils.INSTANCE.errorLog(log, "read point error");
        return false;
    }

    /**
     * Allocates rows sized from the saved array only when the task has none; an existing points
     * array keeps its length, and readPoint reads that many entries.
     */
    private static void readInit(DownloadSingleTaskDto downloadSingleTaskDto, JSONArray pointArray) {
        long[][] points = downloadSingleTaskDto.getPoints();
        if (points == null) {
            points = new long[pointArray.size()][3];
            downloadSingleTaskDto.setPoints(points);
        }
        ArrayBlockingQueue<Long> pointQueue = downloadSingleTaskDto.getPointQueue();
        if (pointQueue == null) {
            pointQueue = new ArrayBlockingQueue<>(points.length);
            downloadSingleTaskDto.setPointQueue(pointQueue);
        }
    }

    /**
     * 函数功能: 下载后，删除对应的定点文件
     *
     * @param downloadSingleTaskDto 单个下载任务
     */
    public static void deletePoint(DownloadSingleTaskDto downloadSingleTaskDto) {
        // A missing side file counts as already removed; a failed delete is only logged, so the
        // file remains for initPoint to try resuming from next time.
        File pointFile = FileUtils.getFile(getPointerPath(downloadSingleTaskDto));
        if (pointFile == null || !pointFile.exists()) {
            return;
        }
        boolean deletePointFile = deletePointFile(pointFile);
        if (!deletePointFile) {
            CodeCCUtils.INSTANCE.errorLog(log, "Download success, but delete pointFile error.");
        }
    }

    private static synchronized boolean deletePointFile(File pointFile) {
        return pointFile.delete();
    }

}
