package com.huawei.support.icslite.download.mapper;

import com.huawei.support.icslite.download.dto.SoftTypeDo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 任务文件与软件包信息的关系DAO类
 */
@Repository
public interface SoftManagerTypeMapper {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 创建索引
     */
    void createIdx();

    /**
     * 插入任务文件与软件包信息的关系
     *
     * @param softTypeDo 任务文件与软件包信息的关系
     * @return 插入条目数
     */
    int addSoftType(SoftTypeDo softTypeDo);

    /**
     * 根据任务ID查询任务对应的软件包信息
     *
     * @param taskId taskId
     * @return 任务文件与软件包信息的关系
     */
    SoftTypeDo getSoftTypeByTaskId(String taskId);

    /**
     * 根据directory id list删除对应的任务文件与软件包信息的关系
     *
     * @param directoryIds directory ids List
     * @return 删除条目数
     */
    int delTypesByDirIds(List<Integer> directoryIds);

    /**
     * 根据id list批量删除指定的任务文件与软件包信息的关系
     *
     * @param ids 需要删除的id
     * @return 删除条目数
     */
    int delTypesByIds(List<Integer> ids);

    /**
     * 更新指定任务文件与软件包信息的关系
     *
     * @param softTypeDo 待更新的任务的软件信息
     * @return 更新条目数
     */
    int updateSoftType(SoftTypeDo softTypeDo);

    /**
     * 清空任务文件软件包信息关系表
     */
    void delAll();

    /**
     * 重置自增长ID
     */
    void updateSeq();

    /**
     * 批量插入
     *
     * @param list 任务文件与软件包关系列表
     * @return 成功数
     */
    int addBatch(List<SoftTypeDo> list);
}
