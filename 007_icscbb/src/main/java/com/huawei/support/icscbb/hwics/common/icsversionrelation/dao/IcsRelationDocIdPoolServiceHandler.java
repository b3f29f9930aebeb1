/*
 * Caches lists of related doc ids per key on top of BasePool, shared through one lazily created
 * instance. createPool loads the list from the version relation group table through
 * IcsVersionRelationGroupDaoHandler, stores it under the key, and then runs checkPool with
 * POOL_MAX, which is 5. getPool hands out copies and delPool drops an entry. A key with no stored
 * entry reads back as an empty list.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.dao;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.pool.BasePool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 类  名：IcsRelationDocIdPoolServiceHandler
 * 功  能：缓存相关DocId池处理
 */
public class IcsRelationDocIdPoolServiceHandler extends BasePool<List<String>>
        implements IcsVersionRelationConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsRelationDocIdPoolServiceHandler.class);
    /**
     * The mapper is obtained once, when the class is first loaded, and is shared by every
     * createPool call.
     */
    private static final IcsVersionRelationGroupMapper ICS_VERSION_RELATION_GROUP_MAPPER
            = DbMapperUtils.getMapper(IcsVersionRelationGroupMapper.class);

    /**
     * 构造
     */
    private IcsRelationDocIdPoolServiceHandler() {
        // Empty
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class IcsRelationDocIdPoolServiceImplHandlerHolder {
        private static final IcsRelationDocIdPoolServiceHandler INSTANCE = new IcsRelationDocIdPoolServiceHandler();
    }

    public static IcsRelationDocIdPoolServiceHandler getInstance() {
        return IcsRelationDocIdPoolServiceImplHandlerHolder.INSTANCE;
    }

    /**
     * 创建池
     *
     * @param key 检索条件
     */
    public void createPool(String key) {
        // The DAO result is copied into a new list before it is stored in the pool.
        List<String> docIdList = new ArrayList<>(IcsVersionRelationGroupDaoHandler.getInstance()
                .getDocidList(ICS_VERSION_RELATION_GROUP_MAPPER, key));
        super.addPool(key, docIdList);
        // Runs after addPool, so the check against POOL_MAX (5) sees the entry just added.
        super.checkPool(POOL_MAX);
    }


    /**
     * 删除池
     *
     * @param key 检索条件
     * @return 返回检索结果
     */
    @Override
    public List<String> delPool(String key) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "delPool, key: {0}", new Object[] {key});
        return super.delPool(key);
    }

    /**
     * 获取池
     *
     * @param key 检索条件
     * @return 返回检索结果
     */
    @Override
    public List<String> getPool(String key) {
        CodeCCUtils.INSTANCE.infoLog(LOG, "getPool, key: {0}", new Object[] {key});
        // Returns a copy, so callers may change the list without touching the cached one. A
        // missing or empty entry yields an empty list, never null.
        List<String> docIdList = new ArrayList<>();
        List<String> docIdPoolList = super.getPool(key);
        if (CollectionUtils.isNotEmpty(docIdPoolList)) {
            docIdList.addAll(docIdPoolList);
        }
        return docIdList;
    }


}
