package com.huawei.support.icslite.download.mapper;

import com.huawei.support.icslite.download.dto.TaskDo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 下载模块Mapper接口
 */
@Repository
public interface DownloadMapper {

    /**
     * 建表
     *
     */
    void createTb();

    /**
     * 批量添加下载任务
     *
     * @param list TaskDoList
     */
    void addTasks(List<TaskDo> list);

    /**
     * 获取任务总数
     *
     * @param parmas 查询条件
     * @return int 获取任务总数
     */
    int getTaskCount(Map<String, Object> parmas);

    /**
     * getListByCondition
     *
     * @param parmas 查询条件
     * @return TaskDoList
     */
    List<TaskDo> getListByCondition(Map<String, Object> parmas);

    /**
     * 更新下载任务
     *
     * @param taskDo TaskDo
     */
    void updateTask(TaskDo taskDo);

    /**
     * 查询单个任务
     *
     * @param id id
     * @return TaskDo
     */
    TaskDo queryTask(String id);

    /**
     * deleteTask
     *
     * @param id id
     */
    void deleteTask(String id);

    /**
     * deleteAllTasks by category
     *
     * @param param category
     */
    void deleteAllTasksByCategory(Map<String, Object> param);

    /**
     * deleteAll
     *
     */
    void deleteAll();

    /**
     * updateSeq
     *
     */
    void updateSeq();
}
