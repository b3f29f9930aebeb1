/*
 * Contract for storing metavalue relations keyed by document id. The table is created, relations
 * derived from an IcsBaseDo are added or removed per document, and they are read back filtered by
 * their start metavalue id.
 */
package com.huawei.support.icscbb.hwics.common.meta.service;

import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueRelationDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.List;

public interface IcsMetaValueRelationService {
    /**
     * 创建IcsMetaValueRelation对应的Table
     */
    void createTb();

    /**
     * 添加IcsMetaValueRelation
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
     * 根据docId、metaValueId获取对应的IcsMetaValueRelation
     *
     * @param docId
     */
    List<IcsMetaValueRelationDo> getByDocIdAndStartMetaValueId(String docId, String startMetaValueId);
}
