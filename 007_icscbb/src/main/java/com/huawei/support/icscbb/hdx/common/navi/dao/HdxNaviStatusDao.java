/*
 * Spring component that passes each status operation to the static method of the same name on
 * HdxNaviStatusDaoHandler. It gives the injected HdxNaviStatusMapper as the first argument and
 * returns that method's result unchanged.
 */
package com.huawei.support.icscbb.hdx.common.navi.dao;

import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;
import com.huawei.support.icscbb.hdx.common.navi.mapper.HdxNaviStatusMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 状态管理表的操作类
 */
@Component
public class HdxNaviStatusDao {
    
    /**
     * Set by Spring field injection. An instance created with new outside the container keeps this
     * null, and every method then passes that null on to the handler.
     */
    @Autowired
    HdxNaviStatusMapper hdxNaviStatusMapper;
    
    /**
     * 创建状态管理表
     */
    public void createNaviTopicTb() {
        HdxNaviStatusDaoHandler.createNaviTopicTb(hdxNaviStatusMapper);
    }

    /**
     * 新增状态管理
     *
     * @param statusDo 状态管理实体
     */
    public void add(HdxNaviStatusDo statusDo) {
        HdxNaviStatusDaoHandler.add(hdxNaviStatusMapper, statusDo);
    }

    /**
     * 删除状态管理
     * @param docId 文档id
     */
    public void delete(String docId) {
        HdxNaviStatusDaoHandler.delete(hdxNaviStatusMapper, docId);
    }

    /**
     * 通过docId，获取状态管理实体
     *
     * @param docId docId
     * @return 状态管理实体
     */
    public HdxNaviStatusDo getByDocId(String docId) {
        return HdxNaviStatusDaoHandler.getByDocId(hdxNaviStatusMapper, docId);
    }

    /**
     * 更新状态管理
     *
     * @param statusDo 状态管理实体
     */
    public void updateStatus(HdxNaviStatusDo statusDo) {
        HdxNaviStatusDaoHandler.updateStatus(hdxNaviStatusMapper, statusDo);
    }

    /**
     * 获取未完成的导航
     *
     * @return 导航实体
     */
    public List<HdxNaviStatusDo> getUnfinishedDoc() {
        return HdxNaviStatusDaoHandler.getUnfinishedDoc(hdxNaviStatusMapper);
    }
}
