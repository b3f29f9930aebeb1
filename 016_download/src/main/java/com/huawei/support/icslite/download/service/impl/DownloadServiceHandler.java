/*
 * Service layer for download tasks that forwards almost every call to the shared
 * DownloadDaoHandler.INSTANCE and is reached only through getInstance, which hands out one lazily
 * built instance. Three methods add logic before the DAO call. addMigrationTasks rewrites the
 * status of certain downloading tasks to waiting before inserting the batch. deleteTask moves a
 * completed task into the trash box category instead of removing it. finalDeleteTask removes the
 * row only after confirming it exists. Both delete methods look the task up through queryTask
 * first, so a missing ID is logged and ignored rather than passed on for writing.
 */
package com.huawei.support.icslite.download.service.impl;

import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_COMPLETED;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_CATEGORY_TRASH_BOX;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_DOWNLOADING;
import static com.huawei.support.icslite.download.constant.DownloadManageConstants.DOWNLOAD_STATUS_WAITING;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.download.dao.DownloadDaoHandler;
import com.huawei.support.icslite.download.dto.TaskDo;
import com.huawei.support.icslite.download.service.DownloadService;

import java.util.List;

/**
 * 下载业务服务处理类
 */
public class DownloadServiceHandler implements DownloadService {
    /**
     * Shared logger, used only for the missing-task messages in deleteTask and finalDeleteTask.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DownloadServiceHandler.class);

    /**
     * Private so the holder's single instance is the only one; callers use getInstance.
     */
    private DownloadServiceHandler() {

    }

    /**
     * getInstance
     *
     * @return DownloadServiceHandler
     */
    public static DownloadServiceHandler getInstance() {
        // The first call loads the holder class, which builds the instance; JVM class
        // initialization runs once, so concurrent first callers all receive the same object.
        return DownloadServiceHandlerHolder.INSTANCE;
    }

    private static class DownloadServiceHandlerHolder {

        private static final DownloadServiceHandler INSTANCE = new DownloadServiceHandler();

        private DownloadServiceHandlerHolder() {
        }

    }

    @Override
    public void createTb() {
        DownloadDaoHandler.INSTANCE.createDownloadTb();
    }

    @Override
    public boolean addTasks(List<TaskDo> list) {
        return DownloadDaoHandler.INSTANCE.addTasks(list);
    }

    @Override
    public boolean addMigrationTasks(List<TaskDo> list) {
        // Mutates the caller's TaskDo objects in place before the batch insert, and a null list
        // throws NullPointerException here. Example: a task with file name download.do,
        // isDefaultName "0" and downloading status is stored as waiting, while a downloading task
        // with any other file name keeps its status.
        for (TaskDo taskDo : list) {
            if (StringUtils.equals(taskDo.getFileName(), "download.do")
                    && StringUtils.equals(taskDo.getIsDefaultName(), "0")
                    && StringUtils.equals(taskDo.getCurrentStatus(), DOWNLOAD_STATUS_DOWNLOADING)) {
                taskDo.setCurrentStatus(DOWNLOAD_STATUS_WAITING);
            }
        }
        return DownloadDaoHandler.INSTANCE.addTasks(list);
    }

    @Override
    public int getCompletedListCount(String startTime, String endTime) {
        return DownloadDaoHandler.INSTANCE.getCompletedListCount(startTime, endTime);
    }

    @Override
    public int getTrashBoxListCount() {
        return DownloadDaoHandler.INSTANCE.getTrashBoxListCount();
    }

    @Override
    public List<TaskDo> getCompletedList() {
        return DownloadDaoHandler.INSTANCE.getCompletedList();
    }

    @Override
    public List<TaskDo> getCompletedList(int pageNo, int pageSize, String startTime,
            String endTime) {
        return DownloadDaoHandler.INSTANCE
                .getCompletedList(pageNo, pageSize, startTime, endTime);
    }

    @Override
    public List<TaskDo> getTrashBoxList() {
        return DownloadDaoHandler.INSTANCE.getTrashBoxList();
    }

    @Override
    public List<TaskDo> getTrashBoxList(int pageNo, int pageSize) {
        return DownloadDaoHandler.INSTANCE.getTrashBoxList(pageNo, pageSize);
    }

    @Override
    public List<TaskDo> queryAllTask() {
        return DownloadDaoHandler.INSTANCE.queryAllTask();
    }

    @Override
    public void updateTaskAndRecordOperate(TaskDo taskDo) {
        DownloadDaoHandler.INSTANCE.updateTaskAndRecordOperate(taskDo);
    }

    @Override
    public void updateTask(TaskDo taskDo) {
        DownloadDaoHandler.INSTANCE.updateTask(taskDo);
    }

    @Override
    public TaskDo queryTask(String taskId) {
        return DownloadDaoHandler.INSTANCE.queryTask(taskId);
    }

    @Override
    public void deleteTask(String taskId) {
        TaskDo downloadTaskDo = queryTask(taskId);
        if (downloadTaskDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The taskId does not exist. can't delete task. ");
            return;
        }
        // 仅类别为"2"的任务改为类别"3"
        if (StringUtils.equals(downloadTaskDo.getCategory(), DOWNLOAD_CATEGORY_COMPLETED)) {
            downloadTaskDo.setCategory(DOWNLOAD_CATEGORY_TRASH_BOX);
        } else {
            return;
        }
        DownloadDaoHandler.INSTANCE.updateTaskAndRecordOperate(downloadTaskDo);
    }

    @Override
    public void finalDeleteTask(String taskId) {
        TaskDo taskDo = queryTask(taskId);
        if (taskDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "The taskId does not exist. can't delete task. ");
            return;
        }
        // The existence check above only decides whether to log; the delete itself is keyed by the
        // ID alone, whatever the task's category.
        DownloadDaoHandler.INSTANCE.deleteTask(taskId);
    }

    @Override
    public void deleteAllTasksByCategory(String category, String startTime, String endTime) {
        DownloadDaoHandler.INSTANCE.deleteAllTasksByCategory(category, startTime, endTime);
    }

    @Override
    public void deleteAll() {
        DownloadDaoHandler.INSTANCE.deleteAll();
    }

}
