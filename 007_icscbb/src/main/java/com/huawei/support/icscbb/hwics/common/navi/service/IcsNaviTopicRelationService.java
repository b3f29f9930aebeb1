package com.huawei.support.icscbb.hwics.common.navi.service;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;

import java.util.List;

/**
 * 主题关系Service类
 * 
 */
public interface IcsNaviTopicRelationService {
    /**
     * 批量插入数据
     * 
     * @param relations 主题关系列表
     * @return 插入数量
     */
    int init(List<IcsTopicRelationDo> relations);

    /**
     * 根据Doc_id删除某个文件的主题关系数据
     * 
     * @param docId docId
     * @return 删除的数量
     */
    int deleteByDocId(String docId);

    /**
     * 删除全部主题关联数据
     * 
     */
    void deleteAll();

    /**
     * 根据用tid查找该主题出向的关联数据
     * 
     * @param docId docId
     * @param topicId topicId
     * @return 主题关系列表
     */
    List<IcsTopicRelationDo> getRelationsByTopicId(String docId, String topicId);
}
