package com.huawei.support.icslite.business.libcompare.service;

import com.huawei.support.icslite.business.libcompare.dto.LibCompareIcsParamDto;
import com.huawei.support.icslite.business.libcompare.dto.LibCompareParamDto;

import java.util.Map;

/**
 * Library comparison operations. Navigation results come back as String maps and status or pid
 * data as Object maps. Tasks are queued by addTaskToSet and dropped by removeTask, both keyed by
 * docId, and createIcsNavi clears the step state of a paused history task.
 */
public interface LibCompareBusiness {

    /**
     * 获取历史兼容性清单执行结果图
     *
     * @param versionCompId 版本id
     * @param docId 产品文档id
     * @return historyStepList
     */
    Map<String, String> getFirstLevelNavi(String versionCompId,String docId);

    /**
     * 获取历史兼容性清单执行二级结果图
     *
     * @param versionCompId 版本id
     * @param id        step详情ID
     * @return historyDetailList
     */
    Map<String, String> getTwoNavi(String versionCompId,String id);
    /**
     * 纳入检查发布单时组件映射
     *
     * @param paramVo 对比参数
     * @return 返回组件映射
     */
    Map<String, String> getComparePidMappers(LibCompareIcsParamDto paramVo);

    /**
     * 获取最后时间的历史
     *
     * @param docId    产品文档id
     * @param compStep 兼容性步骤
     * @param condition 条件
     * @param flag    任务类型标识
     * @return Map map
     */
    Map<String, String> getNavi(String docId, String compStep, String condition, String flag);

    /**
     * 纳入检查执行结果图
     *
     * @param paramVo 对比参数
     * @return Map map
     */
    Map<String, String> getIcsNavi(LibCompareIcsParamDto paramVo);

    /**
     * 比较任务添加到排队
     *
     * @param docId 自检步骤ID
     * @param type 流程污染类型
     * @param userId 用户id
     */
    void addTaskToSet(String docId, String type, String userId);

    /**
     * 删除系统巡检任务
     *
     * @param docId 自检步骤ID
     */
    void removeTask(String docId);

    /**
     * 历史任务暂停后清理兼容性步骤状态
     *
     * @param historyId compHistoryId
     */
    void createIcsNavi(String historyId);

    /**
     * 兼容性结果图状态轮训接口
     *
     * @param docId       文档id
     * @param processName 进程名
     * @return 状态数据
     */
    Map<String, Object> getIcsCompareStatus(String docId, String processName);

    /**
     * 兼容性结果图pid数据返回
     *
     * @param pid         pid
     * @param processName 进程名
     * @return pid数据
     */
    Map<String, Object> getIcsPids(String pid, String processName);

    /**
     * 附件差异化字段转换
     *
     * @param paramDto          对比参数
     * @param targetKeyName     目标键名
     * @param sourceKeyName     源键名
     * @return Map map
     */
    Map<String, Object> getAttachmentDiffMap(LibCompareParamDto paramDto, String targetKeyName, String sourceKeyName);

}
