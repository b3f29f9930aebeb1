package com.huawei.support.icslite.business.hdx.navi.service;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.util.List;

/**
 * 导航基础功能接口
 */
public interface HdxNaviBusiness {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 启动队列
     */
    void startQueue();

    /**
     * 千人首次初始化本地加载，基础包及附属包
     * @param hdxContentDo  基础包
     * @param exdHdxList 附属包
     */
    void init(HdxContentDo hdxContentDo, List<HdxContentDo> exdHdxList);

    /**
     * 本地评测加载附属包
     * @param hdxContentDo 基础包
     */
    void initExpand(HdxContentDo hdxContentDo);

    /**
     * 本地评测加载修补包数据
     * @param hdxContentDo 修补包
     * @param originContentDo 修补包对应的基础包
     * @param exdHdxList 基础包对应的附属包
     */
    void initMend(HdxContentDo originContentDo, HdxContentDo hdxContentDo, List<HdxContentDo> exdHdxList);

    /**
     * 删除逻辑
     * @param docId docid
     */
    int remove(String docId);

    /**
     * 重新进入，返回的是导航的重新创建次数
     * @param docId docid
     */
    int reinitializeNavigation(String docId);

    /**
     * 获取文档
     * @param docId docid
     * @return 文档结果
     */
    String get(String docId);

    /**
     * 根据话题获取
     * @param docId docid
     * @param topicId topicId
     * @return 话题id对应的结果
     */
    String getByTopicId(String docId, String topicId);

    /**
     * 根据话题url获取
     * @param docId docid
     * @param topicUrl 需要获取的话题地址url
     * @return 该话题对应内容
     */
    String getByTopicUrl(String docId, String topicUrl);

    /**
     * 根据目录获取
     * @param docId docid
     * @param position position
     * @return 目录结果
     */
    String getSublist(String docId, String position);

    /**
     * 根据enterUrl获取初始导航
     * @param docId docid
     * @param enterUrl enterUrl
     * @return 初始导航
     */
    String getInitNavis(String docId, String enterUrl);

    /**
     * 根据url获取导航节点
     * @param docId docid
     * @param topicUrl topicUrl
     * @return 导航节点
     */
    String getNaviByTopicUrl(String docId, String topicUrl);

    /**
     * 校验提前删除的导航文件
     */
    void verifyNaviFile();

    /**
     * 继续创建未完成的导航文件
     */
    void continueInitNavi();
    /**
     * 同步老版本升级数据
     */
    void synOldVerAppHdxLibLoadNaviData();
}
