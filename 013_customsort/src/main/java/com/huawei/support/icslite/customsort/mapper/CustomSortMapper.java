package com.huawei.support.icslite.customsort.mapper;

import com.huawei.support.icslite.customsort.dto.CustomSortDo;

import java.util.List;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Repository;

/**
 * Mapper
 */
@Repository
public interface CustomSortMapper {
    /**
     * 创建表
     * @throws DataIntegrityViolationException 异常
     */
    void createTb() throws DataIntegrityViolationException;

    /**
     * 插入数据
     * @param customSortDo 参数
     * @throws DataIntegrityViolationException 异常
     */
    void add(CustomSortDo customSortDo) throws DataIntegrityViolationException;

    /**
     * 批量插入
     * @param customSortDoList 参数
     * @throws DataIntegrityViolationException 异常
     */
    void addBatch(List<CustomSortDo> customSortDoList) throws DataIntegrityViolationException;

    /**
     * 根据节点ID删除节点
     * @param nodeId 节点ID
     * @throws DataIntegrityViolationException 异常
     */
    void del(String nodeId) throws DataIntegrityViolationException;

    /**
     * 全部删除
     * @throws DataIntegrityViolationException 异常
     */
    void delAll() throws DataIntegrityViolationException;

    /**
     * 根据docID删除节点
     * @param docId 节点ID
     * @throws DataIntegrityViolationException 异常
     */
    void delByDocId(String docId) throws DataIntegrityViolationException;

    /**
     * 根据docID获取node
     * @param docId docID
     * @throws DataIntegrityViolationException 异常
     * @return 节点
     */
    CustomSortDo getByDocId(String docId) throws DataIntegrityViolationException;

    /**
     * 根据节点ID获取一条记录
     * @param nodeId 节点ID
     * @throws DataIntegrityViolationException 异常
     * @return 节点
     */
    CustomSortDo getByNodeId(String nodeId) throws DataIntegrityViolationException;

    /**
     * 根据父节点ID获取子节点
     * @param parentId 父节点
     * @param type 是否只获取文件夹
     * @return 节点列表
     * @throws DataIntegrityViolationException 异常
     */
    List<CustomSortDo> getChildNode(String parentId, String type)
            throws DataIntegrityViolationException;

    /**
     * 根据父节点ID获取子节树
     * @param nodeId 父节点
     * @throws DataIntegrityViolationException 异常
     * @return 节点列表
     */
    List<CustomSortDo> getNodeTree(String nodeId) throws DataIntegrityViolationException;

    /**
     * 获取所有文件夹
     * @throws DataIntegrityViolationException 异常
     * @return 节点列表
     */
    List<CustomSortDo> getFolder() throws DataIntegrityViolationException;

    /**
     * 获取老版本数据个数
     * @return 老版本数据个数
     * @throws DataIntegrityViolationException
     */
    int getCustomOldDataSize() throws DataIntegrityViolationException;

    /**
     * 从老表获取老数据
     * @param index 起始位置
     * @param limit 个数
     * @throws DataIntegrityViolationException 异常
     * @return 老数据
     */
    List<CustomSortDo> getCustomOldData(int index, int limit)
            throws DataIntegrityViolationException;

    /**
     * 根据节点ID修改名字
     * @param nodeId 节点ID
     * @param name 名字
     * @param modifyTime 修改时间
     * @throws DataIntegrityViolationException 异常
     */
    void modifyName(String nodeId, String name,
                    String modifyTime) throws DataIntegrityViolationException;

    /**
     * 拖拽/父节点后 修改父节点
     * @param nodeId 节点ID
     * @param parentId 父节点ID
     * @param modifyTime 修改时间
     * @throws DataIntegrityViolationException 异常
     */
    void modifyParentNode(String nodeId, String parentId,
                          String modifyTime) throws DataIntegrityViolationException;

    /**
     * 获取同层去除当前命名
     * @param name nodeName
     * @param parentId parentId
     * @return 同层去除当前命名
     * @throws DataIntegrityViolationException 异常
     */
    List<String> getFixedNameFolder(String name, String parentId)
            throws DataIntegrityViolationException;

    /**
     * 更新flag值
     * @param docId nodeName
     * @param isUpdate 更新时 不更新 修改时 需要更新
     * @throws DataIntegrityViolationException 异常
     */
    void updateFlag(String docId, boolean isUpdate) throws DataIntegrityViolationException;

    /**
     * 更新节点验证状态
     * @param docId 文件ID
     * @param verify 验证状态
     * @throws DataIntegrityViolationException 异常
     */
    void updateVerify(String docId, String verify)
            throws DataIntegrityViolationException;

    /**
     * 更新节点解析状态
     * @param docId 文件ID
     * @param indexProgress 解析状态
     * @throws DataIntegrityViolationException 异常
     */
    void updateIndexProgress(String docId, String indexProgress)
            throws DataIntegrityViolationException;

    /**
     * 获取所有文档ID
     * @throws DataIntegrityViolationException 异常
     * @return docID列表
     */
    List<String> getAllDocId() throws DataIntegrityViolationException;

    /**
     * 更新节点expand信息
     * @param nodeId 节点ID
     * @param isExpand expand信息
     * @throws DataIntegrityViolationException 异常
     */
    void updateExpand(String nodeId, boolean isExpand) throws DataIntegrityViolationException;

    /**
     * 删除老表数据
     * @return 删除结果
     * @throws DataIntegrityViolationException 异常
     */
    boolean delCustomOldData() throws DataIntegrityViolationException;

    /**
     * 根据docID获取自定义文档列表
     * @param docId docID
     * @return 自定义文档列表
     * @throws DataIntegrityViolationException 异常
     */
    List<CustomSortDo> getCustomDoList(String docId) throws DataIntegrityViolationException;
}
