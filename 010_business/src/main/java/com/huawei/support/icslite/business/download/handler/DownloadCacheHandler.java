/*
 * Keeps the in-memory set of active download tasks, keyed by task id, in a synchronized
 * insertion-ordered map capped at MAX_DOWNLOADING_TASKS. Callers add tasks, request status
 * changes, count or list tasks by status, filter them by creation time, and write progress points.
 * Status requests do not change currentStatus; they only record nextStatus, and tasks that are
 * loading, validating, deleting or signature-verifying are left alone. Every list returned is a
 * new copy of the map's values, so sorting or filtering it never alters the map.
 */
package com.huawei.support.icslite.business.download.handler;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_TRASH_BOX;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_LOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_LOAD_WAITING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DELETE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_PAUSE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_RESTART;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_RESTORE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_TOLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_VALIDATE;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_VERIFY;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_WAITING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_VERIFY_VERIFYING;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.download.constant.DownloadConstants;
import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;

/**
 * 下载任务缓存管理
 **/
public class DownloadCacheHandler {
    /**
     * Warnings from writeAllPoint go through this logger.
     */
    private static final CommonLogger log = CommonLoggerFactory.getLogger(DownloadCacheHandler.class);

    /**
     * 正在下载列表
     */
    private static final Map<String, DownloadSingleTaskDto> DOWNLOADING_MAP =
        Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Only static members are used, so no instance is ever created.
     */
    private DownloadCacheHandler() {
    }

    /**
     * 将下载任务加入内存中保存
     *
     * @param taskDto
     *            下载任务dto
     */
    public static boolean addDownloadingTask(DownloadSingleTaskDto taskDto) {
        // A task id already present is replaced even when the map is full, and LinkedHashMap keeps
        // its original position; a full map only blocks new ids.
        if (DOWNLOADING_MAP.containsKey(taskDto.getTaskId())) {
            DOWNLOADING_MAP.put(taskDto.getTaskId(), taskDto);
            return true;
        }
        // For example, with the cap at N and N tasks stored, a new id is refused with false, while
        // resubmitting a stored id still returns true.
        if (DOWNLOADING_MAP.size() >= DownloadConstants.MAX_DOWNLOADING_TASKS) {
            return false;
        }

        DOWNLOADING_MAP.put(taskDto.getTaskId(), taskDto);
        return true;
    }

    /**
     * 根据key从内存中删除下载任务
     *
     * @param taskId
     *            下载任务taskId
     */
    public static void remove(String taskId) {
        // Removing an id that is absent does nothing.
        DOWNLOADING_MAP.remove(taskId);
    }

    /**
     * 从内存中获取下载任务
     *
     * @param taskId
     *            下载任务taskId
     * @return Download单文件下载任务dto
     */
    public static DownloadSingleTaskDto get(String taskId) {
        return DOWNLOADING_MAP.get(taskId);
    }

    /**
     * 更新更新下载任务类型为回收站
     *
     * @param taskId
     *            下载任务taskId
     * @return Boolean 是否成功
     */
    public static boolean updateCategoryToTrashBox(String taskId) {
        // Only tasks held in memory can be moved; an unknown id returns false.
        DownloadSingleTaskDto downloadSingleTaskDto = DOWNLOADING_MAP.get(taskId);
        if (Objects.isNull(downloadSingleTaskDto)) {
            return false;
        }

        // Loading or validating tasks report success but keep their category, so true does not
        // guarantee the change was made.
        if (isLoadingOrValidateTask(downloadSingleTaskDto)) {
            return true;
        }
        downloadSingleTaskDto.setCategory(DOWNLOAD_CATEGORY_TRASH_BOX);
        return true;
    }

    private static boolean isLoadingOrValidateTask(DownloadSingleTaskDto downloadSingleTaskDto) {
        // A task counts as busy when its loading status is waiting, loading or verifying, or its
        // current status is validate.
        return StringUtils.equalsAny(downloadSingleTaskDto.getLoadingStatus(), DOWNLOAD_LOAD_WAITING,
            DOWNLOAD_LOAD_LOADING, DOWNLOAD_VERIFY_VERIFYING)
            || StringUtils.equals(downloadSingleTaskDto.getCurrentStatus(), DOWNLOAD_STATUS_VALIDATE);
    }

    /**
     * 更新状态为暂停
     *
     * @param taskId
     *            下载任务taskId
     */
    public static void updateStatusToPause(String taskId) {
        // Recorded as nextStatus through updateStatus, so the same skip rules apply.
        updateStatus(taskId, DOWNLOAD_STATUS_PAUSE);
    }

    /**
     * 更新状态为下载
     *
     * @param taskId
     *            下载任务taskId
     */
    public static void updateStatusToDownloading(String taskId) {
        updateStatus(taskId, DOWNLOAD_STATUS_DOWNLOADING);
    }

    private static void updateStatus(String taskId, String status) {
        // 与当前状态相同、删除中、签名校验中时不更新状态
        DownloadSingleTaskDto downloadSingleTaskDto = DOWNLOADING_MAP.get(taskId);
        // Unknown ids also return silently, and a request equal to the current status is dropped.
        if (Objects.isNull(downloadSingleTaskDto) || StringUtils.equals(status,
            downloadSingleTaskDto.getCurrentStatus())
            || StringUtils.equalsAny(downloadSingleTaskDto.getCurrentStatus(), DOWNLOAD_STATUS_DELETE,
            DOWNLOAD_STATUS_VERIFY)) {
            return;
        }
        // 加载中或校验中的任务不更新状态
        if (!StringUtils.isBlank(downloadSingleTaskDto.getLoadingStatus())
            || StringUtils.equals(downloadSingleTaskDto.getCurrentStatus(), DOWNLOAD_STATUS_VALIDATE)) {
            // This check is broader than isLoadingOrValidateTask: any non-blank loading status
            // blocks the update.
            return;
        }

        // currentStatus stays unchanged here; only the pending nextStatus is recorded.
        downloadSingleTaskDto.setNextStatus(status);
    }

    /**
     * 更新状态为重新下载
     *
     * @param downloadSingleTaskDto
     *            下载任务
     * @return boolean 是否成功
     */
    public static boolean updateStatusToRestart(DownloadSingleTaskDto downloadSingleTaskDto) {
        // nextStatus is set before the task is added so the stored object already carries it; it
        // is cleared again if the add is refused.
        downloadSingleTaskDto.setNextStatus(DOWNLOAD_STATUS_RESTART);
        return getAddDownloadingTaskResult(downloadSingleTaskDto);
    }

    /**
     * 更新状态为恢复
     *
     * @param downloadSingleTaskDto
     *            下载任务
     * @return boolean 是否成功
     */
    public static boolean updateStatusToRestore(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Same flow as restart, with the restore status as the pending state.
        downloadSingleTaskDto.setNextStatus(DOWNLOAD_STATUS_RESTORE);
        return getAddDownloadingTaskResult(downloadSingleTaskDto);
    }

    /**
     * 标记下载任务为删除状态
     *
     * @param taskId
     *            下载任务taskId
     * @return boolean 是否可以删除
     */
    public static boolean updateTaskToDelete(String taskId) {
        // Tasks not held in memory cannot be marked; false tells the caller so.
        DownloadSingleTaskDto downloadSingleTaskDto = DOWNLOADING_MAP.get(taskId);
        if (Objects.isNull(downloadSingleTaskDto)) {
            return false;
        }
        // 加载中或校验中的任务不标记删除
        if (isLoadingOrValidateTask(downloadSingleTaskDto)) {
            // Returns true without marking, the same way updateCategoryToTrashBox treats busy
            // tasks.
            return true;
        }
        // Deletion is only requested through nextStatus; the task stays in the map until remove is
        // called.
        downloadSingleTaskDto.setNextStatus(DOWNLOAD_STATUS_DELETE);
        return true;
    }

    private static boolean getAddDownloadingTaskResult(DownloadSingleTaskDto downloadSingleTaskDto) {
        // Refusal happens only for a new id when the map is full.
        boolean isAdded = addDownloadingTask(downloadSingleTaskDto);
        if (!isAdded) {
            // 加入失败时清除待更新状态
            downloadSingleTaskDto.setNextStatus(null);
        }
        // True means the task is in the map with its pending status kept.
        return isAdded;
    }

    private static int getCountByDownloadStatus(String status) {
        // Counts currentStatus matches over a snapshot; the long count is cast to int.
        return (int) getDownloadingList()
            .stream()
            .filter(downloadSingleTaskDto -> StringUtils.equals(status, downloadSingleTaskDto.getCurrentStatus()))
            .count();
    }

    /**
     * 获取下载中的数量
     *
     * @return int 下载中的数量
     */
    public static int getDownloadingCount() {
        return getCountByDownloadStatus(DOWNLOAD_STATUS_DOWNLOADING);
    }

    /**
     * 获取等待下载中的数量
     *
     * @return int 等待下载中的数量
     */
    public static int getWaitCount() {
        return getCountByDownloadStatus(DOWNLOAD_STATUS_WAITING);
    }

    /**
     * 获取加载中数量
     *
     * @return int 加载中的数量
     */
    public static int getLoadingCount() {
        // Counts tasks whose currentStatus is TOLOADING; this is separate from getLoadingDtoList,
        // which checks loadingStatus.
        return getCountByDownloadStatus(DOWNLOAD_STATUS_TOLOADING);
    }

    /**
     * 获取校验中数量
     *
     * @return int 校验中的数量
     */
    public static int getVerifyingCount() {
        // Counts the VALIDATE status, which is distinct from the VERIFY status counted by
        // getSignVerifyingCount.
        return getCountByDownloadStatus(DOWNLOAD_STATUS_VALIDATE);
    }

    /**
     * 获取删除中数量
     *
     * @return int 删除中的数量
     */
    public static int getDeletingCount() {
        return getCountByDownloadStatus(DOWNLOAD_STATUS_DELETE);
    }

    /**
     * 获取任务列表数量
     *
     * @return int 任务列表数量
     */
    public static int getDownloadingListCount() {
        // Includes every stored task, whatever its status.
        return DOWNLOADING_MAP.size();
    }

    /**
     * 获取等待下载列表
     *
     * @return List<DownloadSingleTaskDto>
     */
    public static List<DownloadSingleTaskDto> getSingleTaskWaitDtos() {
        List<DownloadSingleTaskDto> waitTaskDtos = getTaskDataByStatus(DOWNLOAD_STATUS_WAITING);
        // Sorts the copied list by DownloadSingleTaskDto's natural ordering; the map keeps
        // insertion order.
        Collections.sort(waitTaskDtos);
        return waitTaskDtos;
    }

    /**
     * 获取下载中列表
     *
     * @return List<DownloadSingleTaskDto>
     */
    public static List<DownloadSingleTaskDto> getDownloading() {
        return getTaskDataByStatus(DOWNLOAD_STATUS_DOWNLOADING);
    }

    public static int getSignVerifyingCount() {
        // Counts tasks whose currentStatus is VERIFY, the status updateStatus refuses to change.
        return getCountByDownloadStatus(DOWNLOAD_STATUS_VERIFY);
    }

    /**
     * 根据状态获取任务列表
     *
     * @return List<DownloadSingleTaskDto>
     */
    private static List<DownloadSingleTaskDto> getTaskDataByStatus(String status) {
        // Filters a fresh snapshot, so the returned list can be changed freely.
        return getDownloadingList()
            .stream()
            .filter(downloadSingleTaskDto -> StringUtils.equals(downloadSingleTaskDto.getCurrentStatus(), status))
            .collect(Collectors.toList());
    }

    /**
     * 获取任务列表
     *
     * @return List<DownloadSingleTaskDto>
     */
    public static List<DownloadSingleTaskDto> getDownloadingList() {
        // Copies the values in insertion order, so later map changes do not show up in the
        // returned list.
        return new ArrayList<>(DOWNLOADING_MAP.values());
    }

    public static List<DownloadSingleTaskDto> getLoadingDtoList() {
        // Selects tasks by loadingStatus LOADING only; tasks whose loading status is waiting or
        // verifying are left out.
        return getDownloadingList()
            .stream()
            .filter(
                downloadSingleTaskDto -> StringUtils.equals(downloadSingleTaskDto.getLoadingStatus(),
                    DOWNLOAD_LOAD_LOADING))
            .collect(Collectors.toList());
    }

    /**
     * 写入全部断点
     */
    public static void writeAllPoint() {
        // An empty map only logs a warning and writes nothing.
        if (MapUtils.isEmpty(DOWNLOADING_MAP)) {
            CodeCCUtils.INSTANCE.warnLog(log, "Write point, but downloading list is null.");
            return;
        }
        // Only tasks with a blank loading status get their point written; tasks still loading are
        // skipped.
        getDownloadingList()
            .stream()
            .filter(downloadSingleTaskDto -> StringUtils.isBlank(downloadSingleTaskDto.getLoadingStatus()))
            .forEach(FilePointTaskHandler::writeSinglePoint);
    }

    /**
     * 获取任务列表
     *
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @return int 任务列表数量
     */
    public static int getDownloadingListCount(String startTime, String endTime) {
        // Counts the same filtered list, with the same bound rules and parsing.
        return getDownloadingList(startTime, endTime).size();
    }

    /**
     * 获取任务列表
     *
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @return List<DownloadSingleTaskDto>
     */
    public static List<DownloadSingleTaskDto> getDownloadingList(String startTime, String endTime) {
        // Tasks with a createTime of 0 are always excluded, even when both bounds are blank.
        return getDownloadingList()
            .stream()
            .filter(downloadSingleTaskDto -> downloadSingleTaskDto.getCreateTime() != 0)
            .filter(downloadSingleTaskDto -> {
                if (StringUtils.isNotBlank(startTime)) {
                    // The lower bound is inclusive; for example, with startTime "100", tasks
                    // created at 100 pass and tasks created at 99 are dropped. A non-numeric bound
                    // throws NumberFormatException once a task with a non-zero createTime reaches
                    // this filter.
                    return downloadSingleTaskDto.getCreateTime() >= Long.parseLong(startTime);
                }
                return true;
            })
            .filter(downloadSingleTaskDto -> {
                if (StringUtils.isNotBlank(endTime)) {
                    // The upper bound is also inclusive, so with endTime "200" a task created at
                    // 200 is kept; a blank bound disables this check.
                    return downloadSingleTaskDto.getCreateTime() <= Long.parseLong(endTime);
                }
                return true;
            })
            .collect(Collectors.toList());
    }
}
