package com.huawei.support.icscbb.hwics.common.navi.service;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicPageDto;

import java.util.List;

/**
 * pid文件Service接口类
 * 
 */
public interface IcsNaviTopicMetaService {
    /**
     * 批量插入数据
     * 
     * @param topicMetaDtos toicMetaList
     */
    int init(List<IcsTopicMetaDo> topicMetaDtos);

    /**
     * 删除数据
     * 
     * @param docId docId
     * @return 删除数据的成功数量
     */
    int deleteByDocId(String docId);

    /**
     * 删除全部
     * 
     */
    void deleteAll();

    /**
     * 获取topicMeta列表
     *
     * @param docId docId
     * @param metadata metadata
     * @return 主题元数据列表
     */
    List<IcsTopicMetaDo> getTopicMetaList(String docId, String metadata);

    /**
     * 根据docId获取topic对象
     *
     * @param docId docId
     * @param topicId topicId
     * @return 主题数据列表
     */
    IcsTopicDo getTopicByDocId(String docId, String topicId);

    /**
     * 分页获取主题数据
     *
     * @param docId docId
     * @param pageNo pageNo
     * @param pageSize pageSize
     * @return 分页主题数据列表
     */
    IcsTopicPageDto getTopicMetasByPage(String docId, Integer pageNo, Integer pageSize);

    /**
     * 根据topicUrl获取topicMeta数据
     * 
     * @param docId docId
     * @param topicUrl topicUrl
     * @return 主题元数据列表
     */
    IcsTopicMetaDo getTopicByTopicUrl(String docId, String topicUrl);

    /**
     * 根据docId、topicId获取topicMeta列表
     *
     * @param docId docId
     * @param topicIds topicIds
     * @return 主题元数据列表
     */
    List<IcsTopicMetaDo> getTopicMetaListByTopicIds(String docId, List<String> topicIds);

    /**
     * 根据docId和topicUrl获取topic对象
     *
     * @param docId docId
     * @param topicUrl topicUrl
     * @return 主题数据列表
     */
    IcsTopicDo getTopicDoByTopicUrl(String docId, String topicUrl);

    /**
     * 根据docId、topicId和re_topic获取具体某个topic
     *
     * @param docId docId
     * @param topicId topicId
     * @param reTopic reTopic
     * @return 主题数据
     */
    IcsTopicDo getTopicByReTopic(String docId, String topicId, String reTopic);
}
