package com.huawei.support.icslite.customsort.service;

import com.huawei.support.icslite.customsort.dto.CustomSortDo;

import java.util.List;
import java.util.Set;

/**
 * 自定义分类服务
 */
public interface CustomSortService {
    /**
     * 创建表
     */
    void createTb();

    /**
     * 增加节点
     *
     * @param customSortDo 参数
     * @return 是否新增成功
     */
    boolean add(CustomSortDo customSortDo);

    /**
     * 批量增加节点
     *
     * @param customSortDoList 参数
     * @return 是否新增成功
     */
    boolean addBatch(List<CustomSortDo> customSortDoList);

    /**
     * 根据节点ID删除节点
     *
     * @param nodeId 节点ID
     * @return 是否删除成功
     */
    boolean del(String nodeId);

    /**
     * 根据docID删除节点
     *
     * @param docId 节点ID
     * @return 是否删除成功
     */
    boolean delByDocId(String docId);

    /**
     * 删除所有节点
     *
     * @return 是否删除成功
     */
    boolean delAll();

    /**
     * 根据docID获取一条记录
     *
     * @param docId 节点ID
     * @return 一条记录
     */
    CustomSortDo getByDocId(String docId);

    /**
     * 获取所有文件夹
     * @return 节点列表
     */
    List<CustomSortDo> getFolder();

    /**
     * 根据节点ID或者一条记录
     *
     * @param nodeId 节点ID
     * @return 一条记录
     */
    CustomSortDo getByNodeId(String nodeId);

    /**
     * 获取子节点
     *
     * @param parentId 父节点ID
     * @param type 文件夹类型
     * @return 结果列表
     */
    List<CustomSortDo> getChildNode(String parentId, String type);

    /**
     * 根据父节点获取子树
     *
     * @param nodeId 父节点ID
     * @return 结果列表
     */
    List<CustomSortDo> getNodeTree(String nodeId);

    /**
     * 根据节点ID修改名字
     *
     * @param nodeId nodeId
     * @param name 名字
     * @param modifyTime 修改时间
     */
    void modifyName(String nodeId, String name, String modifyTime);

    /**
     * 根据节点ID修改父节点
     *
     * @param nodeId nodeId
     * @param parentId 父节点ID
     * @param modifyTime 修改时间
     */
    void modifyParentNode(String nodeId, String parentId, String modifyTime);

    /**
     * 根据重复名字获取节点信息
     *
     * @param name 名字
     * @param parentId 父节点ID
     * @return 同层去除当前命名
     */
    List<String> getFixedNameFolder(String name, String parentId);

    /**
     * 获取所有文档ID
     *
     * @return docId列表
     */
    Set<String> getAllDocId();

    /**
     * 更新节点expand信息
     *
     * @param nodeId 节点ID
     * @param isExpand expand信息
     * @return 【true：修改得到正信息 false：修改错误】
     */
    boolean updateExpand(String nodeId, boolean isExpand);

    /**
     * 更新flag值
     *
     * @param docId 文档Id
     * @param isUpdate 更新时 不更新 修改时 需要更新
     * @return 更新状态 【true：修改成功 false：修改失败】
     */
    boolean updateFlag(String docId, boolean isUpdate);

    /**
     * 更新节点检验状态
     * @param docId 文件ID
     * @param verify 验证状态
     * @return 修改结果
     */
     boolean updateVerify(String docId, String verify);

    /**
     * 更新节点解析状态
     * @param docId 文件ID
     * @param indexProgress 解析状态
     * @return 修改结果
     */
    boolean updateIndexProgress(String docId, String indexProgress);

    /**
     * 根据docID获取自定义文档列表
     *
     * @param docId 文档Id
     * @return 获取结果
     */
    List<CustomSortDo> getCustomDoList(String docId);
}
