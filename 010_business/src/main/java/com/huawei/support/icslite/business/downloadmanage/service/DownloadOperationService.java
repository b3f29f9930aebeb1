/*
 * Declares operations on download tasks: adding lists of tasks, optionally getting their task ids
 * back, pausing, starting, restoring, continuing and restarting them, deleting or clearing them by
 * id, trash box, or category and time range, and reporting them. Results come back as booleans or
 * strings.
 */
package com.huawei.support.icslite.business.downloadmanage.service;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;

import java.util.List;

/**
 * 下载任务操作服务对象
 */
public interface DownloadOperationService {
    /**
     * 添加多组下载任务
     *
     * @param downloadSingleTaskDtos 任务dto列表
     * @return 操作结果
     */
    boolean addTasks(List<DownloadSingleTaskDto> downloadSingleTaskDtos);

    List<String> addTasksReturnTaskIds(List<DownloadSingleTaskDto> downloadSingleTaskDtos);

    String pauseTask(List<String> taskIds);

    String startTask(List<String> taskIds);

    boolean restoreTask(List<String> taskIds);

    void continueDownloadTasks();

    /**
     * DownloadManageServiceHandler calls this at startup with one stored downloading task whose
     * files are missing or whose unzip path is blank.
     */
    boolean restartTask(List<DownloadSingleTaskDto> downloadSingleTaskDtos);

    String deleteTask(List<String> taskIds);

    String deleteTaskByTrashBox(List<String> taskIds);

    String clearTasksByCategory(boolean isDeleteFile, String category, String startTime, String endTime);

    String directDeleteTask(List<String> taskIds);

    String deleteAllDownloadFile(List<String> errorIds);

    boolean reportAllTask(List<String> taskIds);

    void reStart();
}
