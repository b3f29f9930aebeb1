package com.huawei.support.icslite.business.customsort.service;

import com.huawei.support.icscbb.util.libentity.dto.LibBaseDo;
import com.huawei.support.icslite.business.customsort.constant.CustomSortConstants;
import com.huawei.support.icslite.business.customsort.dto.CustomSortDto;
import com.huawei.support.icslite.business.libmanage.dto.FilterParamDto;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;

import java.util.List;

/**
 * 自定义排序
 */
public interface CustomSortBusiness extends CustomSortConstants {
    /**
     * 创建排序信息表
     */
    void createTb();

    /**
     * 创建默认顶层文件夹
     */
    void createRootDo();

    /**
     * 添加单个文件到指定文件夹
     *
     * @param rootDo   顶层文件夹信息
     * @param docId    docId
     * @param parentId 父文件夹id
     * @return 返回成功与否
     */
    boolean addLibData(LibBaseDo rootDo, String docId, String parentId);

    /**
     * 添加单个文件到虚拟文件夹
     *
     * @param vbo      文件夹
     * @param parentId 父文件夹库id
     * @return 返回成功与否
     */
    boolean addVirFolderData(VirtualFolderDto vbo, String parentId);

    /**
     * 获取指定文件夹节点下文档
     *
     * @param nodeId      指定文件夹id
     * @param filterParam 过滤信息
     * @param version     版本
     * @return 节点列表
     */
    List<CustomSortDto> getNodeAndChilds(String nodeId, FilterParamDto filterParam, String version);

    /**
     * 首次获取所有文件夹
     */
    List<CustomSortDto> getFolder();

    /**
     * 获取所有文件夹，无自定义文档库
     */
    List<CustomSortDto> getFolderWithoutRoot();

    /**
     * 删除节点
     *
     * @param nodeId  当前节点文档id
     * @param libType 当前节点库类型
     * @return 结果信息
     */
    String del(String nodeId, String libType);

    /**
     * 添加文件夹节点
     *
     * @param name     节点名称
     * @param parentId 指定节点
     * @return 文件夹节点
     */
    CustomSortDto addNode(String name, String parentId);

    /**
     * 获取指定源节点下文档
     *
     * @param nodeId 指定节点id
     * @return 文档列表
     */
    List<CustomSortDto> getDocList(String nodeId);

    /**
     * 获取指定节点下节点数目
     *
     * @param nodeId      指定节点id
     * @param filterParam 过滤字段
     * @return 节点数目
     */
    int size(String nodeId, FilterParamDto filterParam);

    /**
     * 修改节点名称
     *
     * @param nodeId  当前节点文档id
     * @param name    当前节点名称
     * @param libType 当前节点库类型
     * @return 结果信息
     */
    String modifyName(String nodeId, String name, String libType);

    /**
     * 批量移动文件到文件夹
     *
     * @param numList     文件id
     * @param parentId    目标文件id
     * @param destLibType 目标库类型
     * @return 结果信息
     */
    String modifyParentNode(List<String> numList, String parentId, String destLibType);

    /**
     * 修改expand
     *
     * @param nodeId 当前节点文档id
     * @param b      是否展开
     * @return 结果信息
     */
    String updateExpand(String nodeId, boolean b);

    /**
     * 修改更新标签
     *
     * @param nodeId 当前节点文档id
     * @param b      状态
     */
    void setUpDateFlag(String nodeId, boolean b);

    /**
     * 获取自定义根节点修改时间哈希值
     *
     * @return 自定义根节点修改时间哈希值
     */
    String getRootModifyTime();
}
