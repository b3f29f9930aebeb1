package com.huawei.support.icslite.download.service;

import com.huawei.support.icslite.download.dto.TaskDo;

import java.util.List;

/**
 * 下载任务服务接口
 */
public interface DownloadService {
    /**
     * 下载任务, 建表
     *
     */
    void createTb();

    /**
     * 添加下载任务
     *
     * @param list TaskDo
     * @return 是否添加成功
     */
    boolean addTasks(List<TaskDo> list);

    /**
     * addMigrationTasks
     *
     * @param list list
     * @return 是否添加成功
     */
    boolean addMigrationTasks(List<TaskDo> list);

    /**
     * 返回符合条件条目总数
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 总数
     */
    int getCompletedListCount(String startTime, String endTime);

    /**
     * 查询回收站任务总数
     *
     * @return int
     */
    int getTrashBoxListCount();

    /**
     * 查询 已完成 列表
     *
     * @return List<TaskDo>
     */
    List<TaskDo> getCompletedList();

    /**
     * 分页查询 已完成 列表
     *
     * @param pageNo 页面号码
     * @param pageSize 页面大小
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 分页查询结果
     */
    List<TaskDo> getCompletedList(int pageNo, int pageSize, String startTime, String endTime);

    /**
     * 查询 回收站 列表
     *
     * @return List<TaskDo>
     */
    List<TaskDo> getTrashBoxList();

    /**
     * 分页获取回收站列表
     *
     * @param pageNo 页面号码
     * @param pageSize 分页大小
     * @return 回收站列表
     */
    List<TaskDo> getTrashBoxList(int pageNo, int pageSize);

    /**
     * 查询所有任务列表
     *
     * @return List<TaskDo>
     */
    List<TaskDo> queryAllTask();

    /**
     * 更新任务并记录操作
     *
     * @param taskDo TaskDo
     */
    void updateTaskAndRecordOperate(TaskDo taskDo);

    /**
     * updateTask
     *
     * @param taskDo taskDo
     */
    void updateTask(TaskDo taskDo);

    /**
     * 查询单个任务
     *
     * @param taskId 任务id
     * @return TaskDo
     */
    TaskDo queryTask(String taskId);

    /**
     * 删除任务，将软件管理类任务标记为已删除
     *
     * @param taskId 任务id
     */
    void deleteTask(String taskId);

    /**
     * 彻底删除任务
     *
     * @param taskId 任务id
     */
    void finalDeleteTask(String taskId);

    /**
     * deleteAllTasks
     *
     * @param category 任务所属的类别
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    void deleteAllTasksByCategory(String category, String startTime, String endTime);

    /**
     * deleteAll
     *
     */
    void deleteAll();
}
