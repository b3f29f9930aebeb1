package com.huawei.support.icslite.download.mapper;

import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 校验文件错误任务DAO
 */
@Repository
public interface DownloadVerifyErrMapper {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 创建索引
     */
    void createIdx();

    /**
     * 增加校验文件错误任务
     *
     * @param taskDo 任务信息
     * @return 插入成功条目数
     */
    int addTask(VerifyErrorTaskDo taskDo);

    /**
     * 查询指定校验错误的任务
     *
     * @param taskId 任务ID
     * @return 任务信息
     */
    VerifyErrorTaskDo queryTask(String taskId);

    /**
     * 更新指定的校验文件错误任务
     *
     * @param taskDo 待更新的校验错误任务
     * @return 更新的条目数
     */
    int updateTask(VerifyErrorTaskDo taskDo);

    /**
     * 查询任务id
     *
     * @param errorStatus 校验错误状态
     * @return 任务id列表
     */
    List<String> queryTaskIds(String errorStatus);

    /**
     * 查询最后插入记录的ID
     *
     * @return 记录ID
     */
    int queryLastAddId();
}
