package com.huawei.support.icscbb.hwics.common.meta.service;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;
import java.util.Set;

/**
 * Metavalue records are grouped by docId. get finds one by metaValueId, and getByMetaNameId lists
 * every value under one metanameid.
 */
public interface IcsMetaValueService {
    /**
     * 创建IcsMetaValue对应的Table
     */
    void createTb();

    /**
     * 添加MetaValue数据
     *
     * @param icsBaseDo
     * @return 添加结果
     */
    boolean add(IcsBaseDo icsBaseDo);

    /**
     * 根据docId删除
     *
     * @param docId
     * @return 删除结果
     */
    boolean del(String docId);

    /**
     * 删除所有数据
     */
    boolean delAll();

    /**
     * 获取metavalue数据
     *
     * @param docId
     */
    IcsMetaValueDo get(String docId, String metaValueId);

    /**
     * docId,metanameId获取metavalue
     *
     * @param docId
     * @return metavalue列表
     */
    List<IcsMetaValueDo> getByMetaNameId(String docId, String metaNameId);

    /**
     * @descript: 获取所有表中的docid
     */
    Set<String> getAllDocId();

    List<IcsMetaValueDo> getMetaValueListByDocId(String docId);

}
