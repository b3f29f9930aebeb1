package com.huawei.support.icslite.business.download.service;

import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;

/**
 * DownloadVerifyReportService
 *
 */
public interface DownloadVerifyReportService {

    /**
     * 创建表
     */
    void createTb();

    /**
     * 创建任务
     *
     * @param verifyErrorTaskDo verifyErrorTaskDo
     * @return boolean
     */
    boolean addTask(VerifyErrorTaskDo verifyErrorTaskDo);

    /**
     * 更新任务
     *
     * @param verifyErrorTaskDo verifyErrorTaskDo
     * @return boolean
     */
    boolean updateTask(VerifyErrorTaskDo verifyErrorTaskDo);

    /**
     * 查询任务
     *
     * @param taskId taskId
     * @return VerifyErrorTaskDo
     */
    VerifyErrorTaskDo queryTask(String taskId);

    /**
     * 添加用户taskIds
     * @param taskIds taskIds
     * @return boolean
     */
    boolean addTaskIds(String taskIds);

    /**
     * 查询ID
     *
     * @return int
     */
    int queryId();
}
