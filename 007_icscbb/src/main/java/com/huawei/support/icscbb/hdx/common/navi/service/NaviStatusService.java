package com.huawei.support.icscbb.hdx.common.navi.service;

import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;

import java.util.List;

/**
 * 功能描述
 * 导航刷新状态服务
 */
public interface NaviStatusService {
    /**
     * 创建Navi状态表
     */
    void createTb();

    /**
     * 单个添加状态表
     * @param hdxNaviStatusDo   导航刷新状态对象
     */
    void add(HdxNaviStatusDo hdxNaviStatusDo);

    /**
     * 批量添加状态表
     * @param hdxNaviStatusDos  状态列表
     * @return 添加结果
     */
    boolean addBatch(List<HdxNaviStatusDo> hdxNaviStatusDos);

    /**
     * 删除单条状态表
     * @param docId 可指定删除状态信息
     */
    void delete(String docId);

    /**
     * 删除所有信息
     * @return 删除结果
     */
    boolean deleteAll();

    /**
     * 查询单条状态
     * @param docId doc id
     * @return 导航刷新状态
     */
    HdxNaviStatusDo getByDocId(String docId);

    /**
     * 更新状态表
     * @param hdxNaviStatusDo   导航刷新状态对象
     */
    void updateStatus(HdxNaviStatusDo hdxNaviStatusDo);

    /**
     * 获取未完成的文档列表
     * @return 未完成的文档列表
     */
    List<HdxNaviStatusDo>  getUnfinishedDoc();
}
