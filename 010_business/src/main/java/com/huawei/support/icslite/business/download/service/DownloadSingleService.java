package com.huawei.support.icslite.business.download.service;

import com.huawei.support.icslite.business.download.dto.DownloadSingleTaskDto;
import com.huawei.support.icslite.business.download.thread.DownloadFileThread;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DownloadSingleService
 *
 */
public interface DownloadSingleService {

    /**
     * 创建表
     */
    void createTb();

    /**
     * 添加下载任务（添加至系统数据库）
     *
     * @param downloadSingleTaskDto downloadTask
     * @return boolean
     */
    boolean addDownloadingTask(DownloadSingleTaskDto downloadSingleTaskDto);

    /**
     * 批量添加下载任务
     *
     * @param downloadTaskDtoList downloadTaskDtoList
     * @return boolean
     */
    boolean addDownloadingTasks(List<DownloadSingleTaskDto> downloadTaskDtoList);

    /**
     * 离线批量添加下载任务
     *
     * @param downloadTaskDtoList downloadTaskDtoList
     * @return List<String>
     */
    List<String> addOffLineTasks(List<DownloadSingleTaskDto> downloadTaskDtoList);

    /**
     * 删除某一任务
     *
     * @param taskId 某一任务
     */
    void deleteTask(String taskId);

    /**
     * 从回收站删除任务
     * @param taskId taskId
     */
    void deleteTaskByTrashBox(String taskId);

    /**
     * 删除所有任务 下载中 等待中 下载完毕
     *
     * @param deleteType deleteType
     * @param mode mode
     * @param status status
     */
    void deleteAllTasksByCategory(String deleteType, String mode, String status);

    /**
     * 持久化下载任务断点
     */
    void writeAllPoint();

    /**
     * 开始下载（添加至文件存放路径）
     *
     * @param downloadFileThread singleDownloadTask
     */
    void toStart(DownloadFileThread downloadFileThread);

    /**
     * 按状态停止下载
     *
     * @param singleDownloadTask singleDownloadTask
     */
    void stopDownload(DownloadSingleTaskDto singleDownloadTask);

    /**
     * 检查下载信息是否合法
     *
     * @param singleDownloadTask singleDownloadTask
     * @return boolean
     */
    boolean checkTaskDto(DownloadSingleTaskDto singleDownloadTask);

    /**
     * 更新下载任务
     *
     * @param singleDownloadTask singleDownloadTask
     */
    void updateTask(DownloadSingleTaskDto singleDownloadTask);

    /**
     * 未登录状态下，外部下载更新下载任务状态
     */
    void updateNoLoginInData();

    /**
     * 暂停任务
     *
     * @param taskId 任务ID
     */
    void pauseTask(String taskId);

    /**
     * 开始任务
     *
     * @param taskId 任务ID
     */
    void startTask(String taskId);

    /**
     * 删除下载文件
     *
     * @param  taskId  taskId
     * @return boolean
     */
    boolean deleteDownloadFile(String taskId);

    /**
     * 恢复已删除的下载任务
     *
     * @param taskDtoList 任务列表
     */
    boolean restoreCompleteTask(List<DownloadSingleTaskDto> taskDtoList);

    /**
     * 恢复已删除的下载任务
     *
     * @param taskDtoList 任务列表
     */
    boolean restoreDownloadTask(List<DownloadSingleTaskDto> taskDtoList);

    /**
     * 重新开始任务
     *
     * @param  taskId 任务ID
     */
    boolean restartTask(String taskId);

    /**
     * 查询数据库任务
     *
     * @param taskId taskId
     * @return query
     */
    DownloadSingleTaskDto queryTask(String taskId);

    /**
     * 校验重复任务
     *
     * @param repIds repIds
     */
    Map<String, Set<String>> validatedRepeatedTask(List<String> repIds);

    /**
     * 更新单个任务状态
     *
     * @param downloadSingleTaskDto downloadSingleTaskDto
     */

    void updateSingleTaskStatus(DownloadSingleTaskDto downloadSingleTaskDto);

    /**
     * 直接删除任务
     *
     * @param taskId taskId
     */
    void directDeleteTask(String taskId);

    /**
     * 直接下载文件
     *@param expId expId
     *@param ids ids
     */
    boolean directDownload(String expId, String ids);
}
