package com.huawei.support.icslite.business.ics.navi.service;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.ics.navi.dto.IcsRelationDto;
import com.huawei.support.icslite.business.ics.navi.dto.IcsTopicDto;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsRelationQuery;
import com.huawei.support.icslite.business.ics.navi.dto.query.IcsTopicQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * ICS 导航接口
 *
 */
public interface IcsNaviBusiness {

    /**
     * 初始化
     * @param contentDo Ics内容数据库对象，包含文档相关信息
     */
    void init(IcsContentDo contentDo);

    /**
     * 根据primaryContentId更新主文档id
     * @param docId
     */
    void updateMainDocPids(String docId);

    /**
     * 根据docId删除树
     * @param docId
     * @return
     */
    int deleteByDocId(String docId);

    /**
     * 校验Navi是否转化完成
     * @param docId
     * @param libLoadType 上载方式 0：多文件夹上载 1：双击上载  2：文件夹上载
     * @return
     */
    String getConvertStatus(String docId, String libLoadType);

    /**
     * 获取第一级主题/子主题信息
     * @param docId
     * @param topicId
     * @return
     */
    IcsTopicDto getBaseTopic(String docId, String topicId);

    /**
     * 获取主题导航信息
     * @param icsTopicQuery
     * @return
     */
    IcsTopicDto getTopicFromNavi(IcsTopicQuery icsTopicQuery);

    /**
     * 获取主题对应的关联信息
     * @param docId
     * @param topicId
     * @return
     */
    List<IcsRelationDto> getRelations(String docId, String topicId);

    /**
     * 获取关联推荐
     * @param relationQuery
     *
     */
    String getRelatedRecommends(IcsRelationQuery relationQuery);

    /**
     * 获取主题原文
     * @param docId
     * @param path
     * @return
     */
    InputStream topicSourceView(String docId, String path) throws IOException;

    /**
     * 获取主题原文
     * @param docId
     * @param path
     * @return
     */
    InputStream topicSourceStream(String docId, String path) throws IOException;

    /**
     * 获取整树
     * @param icsTopicQuery
     * @return
     */
    String getAll(IcsTopicQuery icsTopicQuery);

    /**
    * 获取指定节点下所有节点信息
    * @param topicId  节点ID
    * @param docId  联机文档Id
    * @param parentTopicId  父节点ID
    * @param lang   文档语言
    * @return  节点及子节点信息
    */
    String getChilds(String topicId, String docId, String parentTopicId,
            String lang);

    /**
     * 通过原文url获取主题信息
     * @param docId 文档id
     * @param parentTopicId 父节点id
     * @param topicUrl url
     * @param lang 文档语言
     * @return
     */
    String getByTopicUrl(String docId, String parentTopicId, String topicUrl, String lang);

    /**
     * 删除所有在navi目录下未被navi.dat引用的文件.
     */
    void deleteRedundancyFile();

    /**
     * 继续上载没有上载的联机文档
     */
    void continueInitNavi();

    /**
     * 将微码升级前的APP导航数据同步到微码
     */
    void synOldVerAppIcsLibLoadNaviData();

    /**
     * 开启导航加载线程
     */
    void startQueue();


    /**
     * Returns the first-level navigation tree nodes for the document with the given docId.
     */
    List<IcsDocnavTreeDto> getFirstLevelNav(String docId);

    /**
     * 建表
     */
    void createNaviTb();

}
