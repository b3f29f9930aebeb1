package com.huawei.support.icslite.download.service;

import com.huawei.support.icslite.download.dto.SoftTypeDo;

import java.util.List;

/**
 * 任务文件与软件信息关系Service接口类
 */
public interface SoftManagerTypeService {
    /**
     * 创建表
     *
     */
    void createTb();

    /**
     * 插入任务文件与软件包信息的关系
     *
     * @param softTypeDo 待插入的任务文件与软件包关系
     * @return 插入是否成功
     */
    boolean addSoftType(SoftTypeDo softTypeDo);

    /**
     * 根据任务ID查询任务对应的软件包信息
     *
     * @param taskId 任务ID
     * @return 查询指定任务的文件软件信息关系
     */
    SoftTypeDo getSoftTypeByTaskId(String taskId);

    /**
     * 更新任务与软件的对应关系
     *
     * @param softTypeDo 一个任务与软件的关系
     * @return 是否更新成功
     */
    boolean updateSoftType(SoftTypeDo softTypeDo);

    /**
     * 删除所有
     */
    void deleteAll();

    /**
     * 批量插入任务与软件的关系
     *
     * @param list 待插入的任务软件关系
     * @return 插入成功数
     */
    int addBatch(List<SoftTypeDo> list);
}
