package com.huawei.support.icscbb.hdx.common.navi.mapper;

import com.huawei.support.icscbb.hdx.common.navi.dto.HdxNaviStatusDo;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 导航状态Dao类
 *
 */
@Repository
public interface HdxNaviStatusMapper {

    /**
     * 创建表
     */
    void createTb();

    /**
     * 创建表索引
     */
    void createTbIndex();

    /**
     * 新增导航状态
     *
     * @param lock
     */
    void add(HdxNaviStatusDo lock);

    /**
     * 批量插入
     *
     * @param locks
     */
    void addBatch(List<HdxNaviStatusDo> locks);

    /**
     * 删除节点
     *
     * @param docId
     */
    void delete(String docId);

    /**
     * 删除所有资源
     */
    void deleteAll();

    /**
     * 获取状态
     *
     * @param param
     * @return
     */
    HdxNaviStatusDo getByDocId(Map<String, String> param);

    /**
     * 更新批次
     */
    void updateSeq();

    /**
     * 更新状态
     *
     * @param statuGlobal
     */
    void updateStatus(HdxNaviStatusDo statuGlobal);

    /**
     * 获取未执行完成的资源
     *
     * @param seqId
     * @return
     */
    List<HdxNaviStatusDo> getUnfinishedDoc(List<String> seqId);

}
