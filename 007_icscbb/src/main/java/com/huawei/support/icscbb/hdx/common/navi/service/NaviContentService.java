package com.huawei.support.icscbb.hdx.common.navi.service;

import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviExpandDo;

import java.util.List;
import java.util.Map;

/**
 * 功能描述
 * 获取导航树接口
 */
public interface NaviContentService {
    /**
     * 加载导航树文件
     * @param path          入库DB路径
     * @param naviBase      导航基线树
     * @param naviExpands   导航扩展树列表
     * @return              状态
     */
    int init(String path, NaviBaseDo naviBase, List<NaviExpandDo> naviExpands);

    /**
     * 初始化个性化版本导航
     * @param path          入库DB路径
     * @param naviBase      导航扩展树
     * @return              状态
     */
    int initExpand(String path, NaviBaseDo naviBase);

    /**
     * 初始化补丁版本导航
     * @param path          入库DB路径
     * @param baseLib       导航基线树
     * @param patchLib      导航补丁树
     * @param naviExpands   导航扩展树列表
     * @return              状态
     */
    int initPatch(String path,
                  NaviBaseDo baseLib,
                  NaviBaseDo patchLib,
                  List<NaviExpandDo> naviExpands);

    /**
     * 移除导航树table
     * @param path      导航基线入库路径
     * @return          删除结果
     */
    int remove(String path);

    /**
     * 获取导航树第一层
     * @param path      入库DB路径
     * @return          导航树
     */
    String get(String path);

    /**
     * TopicId获取导航
     * @param topicId       TopicId
     * @param path          入库DB路径
     * @return              导航树
     */
    String getByTopicId(String topicId, String path);

    /**
     *  TopicId获取导航，不区分大小写
     * @param topicId       TopicId
     * @param path          入库DB路径
     * @return              导航树
     */
    String getByTopicIdIgnoreCase(String topicId, String path);


    /**
     * Topic_Url获取导航
     * @param topicUrl      topic url
     * @param path          入库DB路径
     * @return              导航树
     */
    String getByTopicUrl(String topicUrl, String path);

    /**
     * TopicUrl获取导航
     * @param path 入库DB路径
     * @param topicUrl topic url
     * @param libId 库ID
     * @param libV 库版本
     * @return 导航树
     */
    String getTreeByTopicUrlWithLib(String path, String topicUrl, String libId, String libV);

    /**
     * Pull模式下根据页码获取导航文件
     * @param pageNumber    页码
     * @param path          入库DB路径
     * @return              单页导航表示
     */
    String getByPageNum(String pageNumber, String path);

    /**
     * 获取导航表内容条目数
     * @param path              路径
     * @return                  数目
     */
    int getTotal(String path);

    /**
     * 根据Position查询直接子列表
     * @param position      Position路径
     * @param path          路径
     * @return              子列表
     */
    String getSublist(String position, String path);

    /**
     * 获取兄弟节点中上下节点
     * @param position  导航Position
     * @param path      物理路径
     * @return 上下节点列表
     */
    Map<String, String> getUpDownName(String position, String path);

    /**
     * 获取导航
     * @param topicId   TopicId
     * @param topicUrl  topic url
     * @param path      入库DB路径
     * @return          导航树
     */
    String getNavis(String topicId, String topicUrl, String path);

    /**
     * 根据Topic的Position,获取该Topic所需的导航树
     * @param positions 导航树Position路径
     * @param naviXmlPath  DB地址
     * @return 导航列表
     */
    List<NaviContentDo> getNaviByPosition(String naviXmlPath, String positions);

    /**
     * 获取总节点的数量
     * @param naviXmlPath xml路径
     * @param positions 路径
     * @return 节点数量
     */
    int getCountByPosition(String naviXmlPath, String positions);

}
