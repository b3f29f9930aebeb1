package com.huawei.support.icscbb.hwics.common.meta.service;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;
import java.util.Set;

/**
 * Metaname records are grouped by docId. get looks one up by docId and metaNameId, and the
 * implementations below return null when none matches.
 */
public interface IcsMetaNameService {
    /**
     * 创建IcsMetaName对应的Table
     */
    void createTb();

    /**
     * 添加IcsMetaName数据
     *
     * @param icsBaseDo
     * @return 添加结果
     */
    boolean add(IcsBaseDo icsBaseDo);

    /**
     * 根据docId删除
     *
     * @param docId 文档Id
     * @return 删除结果
     */
    boolean del(String docId);

    /**
     * 删除所有数据
     */
    boolean delAll();

    /**
     * 根据docId获取数据
     *
     * @param docId
     */
    IcsMetaNameDo get(String docId, String metaNameId);

    /**
     * @descript: 获取所有表中的docid
     */
    Set<String> getAllDocId();

    /**
     * 根据docId获取MetaNameDo列表
     * @param docId 文档Id
     * @return IcsMetaNameDo列表
     */
    List<IcsMetaNameDo> getMetaNameListByDocId(String docId);
}
