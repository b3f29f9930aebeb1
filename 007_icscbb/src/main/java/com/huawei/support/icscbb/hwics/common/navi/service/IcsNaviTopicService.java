package com.huawei.support.icscbb.hwics.common.navi.service;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.NaviComponentsDto;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;

import java.util.List;

/**
 * pid文件Service接口类
 * 
 */
public interface IcsNaviTopicService {
    /**
     * 批量插入数据
     * 
     * @param topiList toicList
     */
    int init(List<IcsTopicDo> topiList);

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
     * 根据标签获取主题原始json数据
     * 
     * @param docId 文档id
     * @param topicId 主题id
     * @return 主题信息
     */
    IcsTopicDo getTopic(String docId, String topicId);

    /**
     * 获取指定的主题信息
     * 
     * @param docId 文档 ID
     * @param pidId pid id
     * @param topicId 主题ID
     * @param topicUrl 主题 Url
     * @return 主题信息
     */
    IcsTopicDo getOneTopicInNavi(String docId, String topicId, String pidId, String topicUrl);

    /**
     * 获取导航目录
     * 
     * @param docId docId
     * @param topicId 知识ID
     * @param needFull needFull
     * @return 指定topic下的目录树
     */
    NaviComponentsDto getNaviComponents(String docId, String topicId, boolean needFull);

    /**
     * 获取所有目录
     * 
     * @param docId 文档id
     * @param pidId pid id
     * @param topicId 主题id
     * @param metaAndFilterList 筛选信息
     * @return 所有目录
     */
    String getAll(String docId, String pidId, String topicId, List<QueryMetaAndFilterDto> metaAndFilterList);

    /**
     * 获取一级目录
     * 
     * @param docId 文档id
     * @param pidId pid id
     * @param topicId 主题id
     * @return 一级目录
     */
    String getFirstFloor(String docId, String pidId, String topicId);

    /**
     * 获取指定topic的子topic
     * 
     * @param docId 文档id
     * @param pidId pid id
     * @param topicId 知识ID
     * @param parentId 知识Url
     * @return 子topic
     */
    String getChilds(String docId, String pidId, String topicId, String parentId);

    /**
     * 获取目录
     * 
     * @param docId docId
     * @param pidId pidId
     * @param tocType tocType
     * @param topicId topicId
     * @return 目录
     */
    String getByTopicId(String docId, String pidId, String tocType, String topicId);

    /**
     * 根据topicUrl获取topic目录
     * 
     * @param docId docId
     * @param pidId pidId
     * @param tocType 目录类型
     * @param topicUrl topicUrl
     * @return topic目录
     */
    String getByTopicUrl(String docId, String pidId, String tocType, String topicUrl);

    /**
     * 根据topic_id获取所有pid
     * 
     * @param docId docId
     * @param topicId topicId
     * @return pid列表
     */
    List<IcsTopicDo> getTopicPids(String docId, String topicId);

    /**
     * 根据docId、pidId、隶属于该pid的topic
     * 
     * @param docId docId
     * @param pidId pidId
     * @return ICS导航主题表数据列表
     */
    List<IcsTopicDo> getNaviByPosition(String docId, String pidId);

    /**
     * 获取toc节点sourcexml关联的所有Topic
     * 
     * @param sourcePath sourcePath
     * @return ICS导航主题列表
     */
    List<IcsTopicDo> getNaviListByPidXmlPath(String sourcePath);

    /**
     * 根据docId、pidId获取topic数量
     * 
     * @param docId docId
     * @param pidId pidId
     * @return pidId下的topic数量
     */
    int getCountByPosition(String docId, String pidId);

    /**
     * 根据sourcePath获取topic数量
     * 
     * @param sourcePath sourcePath
     * @return sourcePath下的topic数量
     */
    int getNaviCountByPidXmlPath(String sourcePath);

    /**
     * 根据docId、metaData获取topic列表
     * 
     * @param docId docId
     * @param metaData metaData
     * @return 主题id列表
     */
    List<String> getTopicIds(String docId, String metaData);

    /**
     * 根据Id获取topic数
     * 
     * @param docId docId
     * @param topicId topicId
     * @param metaData metaData
     * @return topic列表
     */
    IcsTopicDo getOneTopicInNaviByTopicId(String docId, String topicId, String metaData);
}
