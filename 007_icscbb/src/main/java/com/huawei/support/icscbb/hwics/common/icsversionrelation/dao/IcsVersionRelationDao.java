/*
 * Spring-managed front for version relation data. It holds the injected group and product mappers
 * and passes both, with the caller's argument, to the singleton IcsVersionRelationDaoHandler,
 * which does the parsing, inserting and deleting.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.dao;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationProductMapper;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 类  名：IcsVersionRelationDao
 * 功  能：IcsVersionRelation Dao
 */
@Component
public class IcsVersionRelationDao {
    @Autowired
    private IcsVersionRelationGroupMapper icsVersionRelationGroupMapper;

    @Autowired
    private IcsVersionRelationProductMapper icsVersionRelationProductMapper;

    /**
     * 添加
     *
     * @param icsBaseDo zip路径
     * @return true 或者是false
     */
    public boolean add(IcsBaseDo icsBaseDo) {
        // Reads the version relation XML from the package at icsBaseDo's path and stores its
        // groups and products. Returns true only if both stores succeed.
        return IcsVersionRelationDaoHandler.getInstance()
                .add(icsVersionRelationGroupMapper, icsVersionRelationProductMapper, icsBaseDo);
    }

    /**
     * 删除
     *
     * @param docId 集成信息ID
     * @return true 或者是false
     */
    public boolean del(String docId) {
        // Also drops the cached related doc id list for docId before deleting rows.
        return IcsVersionRelationDaoHandler.getInstance()
                .del(icsVersionRelationGroupMapper, icsVersionRelationProductMapper, docId);
    }
}
