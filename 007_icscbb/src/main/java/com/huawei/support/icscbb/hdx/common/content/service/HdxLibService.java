package com.huawei.support.icscbb.hdx.common.content.service;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HdxLib服务类接口
 *
 */
public interface HdxLibService {
    /**
     * 获取已加载入内存中的Hdx文件数量
     *
     * @param productType 产品类型
     * @param productVer  产品版本
     * @return Hdx文件数量
     */
    int size(String productType, String productVer);

    /**
     * 获取当前hdx文档的base
     *
     * @param hdx hdx文档
     * @return 当前hdx文档的base
     */
    HdxContentDo getBaseByMend(HdxContentDo hdx);

    /**
     * 获取当前主键的base
     *
     * @param docId 主键
     * @return 当前主键的base
     */
    HdxContentDo getBaseByMend(String docId);

    /**
     * 获取当前hdx文档的extend
     *
     * @param hdx hdx文档
     * @return 当前hdx文档的extend
     */
    List<HdxContentDo> getBaseByExtend(HdxContentDo hdx);

    /**
     * 获取当前主键的extend
     *
     * @param docId 主键
     * @return 当前主键的extend
     */
    List<HdxContentDo> getBaseByExtend(String docId);

    /**
     * 获取Mend文档信息
     *
     * @param hdx hdx文档
     * @return Mend文档信息
     */
    List<HdxContentDo> getMendList(HdxContentDo hdx);

    /**
     * 获取mds文档信息
     *
     * @param hdx hdx文档
     * @return Extend文档
     */
    List<HdxContentDo> getExtendList(HdxContentDo hdx);

    /**
     * 获取所有产品
     *
     * @param product 产品
     */
    void getAllProduct(Map<String, Set<String>> product);

    /**
     * 更新标志
     *
     * @param docId  主键
     * @param verify 更新标志
     */
    void updateVerify(String docId, String verify);

    /**
     * 获取hdx文档信息
     *
     * @param verify hdx文档
     * @return hdx文档信息
     */
    HdxContentDo getByVerify(String verify);

    /**
     * 更新所有标志
     *
     * @param oldVerify 原始文件
     * @param newVerify 新文件
     */
    void updateAllVerify(String oldVerify, String newVerify);

    /**
     * 获取所有hdx文档
     *
     * @param hdxList hdx文档
     * @return 所有hdx文档
     */
    List<HdxContentDo> getHdxList(List<HdxContentDo> hdxList);
}
