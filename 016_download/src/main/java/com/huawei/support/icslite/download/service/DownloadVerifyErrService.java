package com.huawei.support.icslite.download.service;

import com.huawei.support.icslite.download.dto.VerifyErrorTaskDo;

import java.util.List;

/**
 * 下载模块校验失败记录Service接口
 *
 */
public interface DownloadVerifyErrService {
    /**
     * 创建表
     *
     */
    void createTb();

    /**
     * 增加校验文件错误任务
     *
     * @param taskDo 待插入数据
     * @return 插入是否成功
     */
    boolean addTask(VerifyErrorTaskDo taskDo);

    /**
     * 更新指定的校验文件错误任务
     *
     * @param taskDo 待更新数据
     * @return 更新是否成功
     */
    boolean updateTask(VerifyErrorTaskDo taskDo);

    /**
     * 查询指定校验错误的任务
     *
     * @param taskId taskId
     * @return 任务信息
     */
    VerifyErrorTaskDo queryTask(String taskId);

    /**
     * 查询任务id
     *
     * @param errorStatus 校验错误状态
     * @return 任务id列表
     */
    List<String> queryTaskIds(String errorStatus);

    /**
     * 查询Id
     *
     * @return 任务id
     */
    int queryId();
}
