package com.huawei.support.icslite.business.libmanage.load.service;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;

import java.io.File;
import java.util.Map;

/**
 * 加载库实现lite业务抽象service
 */
public interface IcsLibManageService {

    /**
     * 检查已经加载完成的 Ics，并更新加载队列，避免重复加载
     *
     * @param ics ics实体类
     */
    void checkOldIcs(IcsContentDo ics);

    /**
     * 设置ICS进度
     *
     * @param icsContentDo 实体类
     * @param icsIndexProgressMap 进度Map
     */
    void setIcsIndexProgress(IcsContentDo icsContentDo, Map<String, String> icsIndexProgressMap);

    /**
     * 将IcsContentDo 对象中ProjectId、ProductV、Lang和DocId 与 updateLibSet 集合做比较
     * 找出versionrelationship表中新增的数据，并将其中docId数据放入  updateLibSet集合中
     *
     * @param ics 实体类
     */
    void checkUpdateVersionrelation(IcsContentDo ics);

    /**
     * 批量更新库关联表
     */
    void updateVersionrelation();

    /**
     * 根据路径设置加载ICS
     *
     * @param file 路径文件名
     */
    void addIcsByPathSetting(File file);

    /**
     * 双击加载ICS
     *
     * @param file 路径文件名
     */
    void doubleClickAddIcs(File file);

    /**
     * 获取ics池
     *
     * @return Map<String, IcsContentDo>
     */
    Map<String, IcsContentDo> getIcsPool();
}
