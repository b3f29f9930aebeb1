/*
 * Pooled counterpart for metavalues, caching lists of IcsMetaValueDo per document id in front of
 * the database reached through IcsMetaValueDaoHandler and a single mapper. Writes hit the database
 * first. add caches the inserted list only on success, while del and delAll evict whatever the
 * outcome. Lookups scan the pooled list, either for one metavalue id or for all values under a
 * metaname id, and the instance is a lazily built singleton.
 */
package com.huawei.support.icscbb.hwics.common.meta.service.impl;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaValueDaoHandler;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaValueMapper;
import com.huawei.support.icscbb.hwics.common.meta.service.IcsMetaValueService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.pool.BasePool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class IcsMetaValuePoolServiceHandler extends BasePool<List<IcsMetaValueDo>> implements IcsMetaValueService,
    IcsMetaConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsMetaValuePoolServiceHandler.class);
    /**
     * Resolved once for the singleton and reused for every DAO call.
     */
    private final IcsMetaValueMapper icsMetaValueMapper = DbMapperUtils.getMapper(IcsMetaValueMapper.class);

    private IcsMetaValuePoolServiceHandler() {

    }

    public static IcsMetaValuePoolServiceHandler getInstance() {
        // Initialising the holder class makes creation lazy and one-time without synchronisation.
        return IcsMetaValuePoolServiceHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String docId) {
        // A null result leaves the pool untouched, while an empty list is cached like any other.
        List<IcsMetaValueDo> icsMetaValueList = IcsMetaValueDaoHandler.getInstance().get(docId, this.icsMetaValueMapper);
        if (icsMetaValueList != null) {
            super.addPool(docId, icsMetaValueList);
            // checkPool runs only on this load path, not when add caches a list.
            super.checkPool(POOL_MAX);
        }
    }

    @Override
    public void createTb() {
        IcsMetaValueDaoHandler.getInstance().createTb(this.icsMetaValueMapper);
    }

    @Override
    public boolean add(IcsBaseDo icsBaseDo) {
        // 创建icsMetaValueDo
        List<IcsMetaValueDo> icsMetaValueList = IcsMetaValueDaoHandler.getInstance().create(icsBaseDo);
        // 校验创建是否成功
        if (CollectionUtils.isEmpty(icsMetaValueList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "MetaValueList is Empty.");
            return false;
        }
        // 添加icsMetaValueDo数据
        boolean success = IcsMetaValueDaoHandler.getInstance().add(icsMetaValueList, this.icsMetaValueMapper);
        if (success) {
            // The cached list is the same one just written, keyed by the input's docId.
            super.addPool(icsBaseDo.getDocId(), icsMetaValueList);
        }
        return success;
    }

    @Override
    public boolean del(String docId) {
        // 校验传入数据
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return false;
        }
        // Eviction happens after the database delete, whatever the delete returns.
        // 删除数据
        boolean success = IcsMetaValueDaoHandler.getInstance().del(docId, this.icsMetaValueMapper);
        super.delPool(docId);
        return success;
    }

    @Override
    public boolean delAll() {
        // The table is cleared, then the pool.
        boolean success = IcsMetaValueDaoHandler.getInstance().delAll(this.icsMetaValueMapper);
        objectMap.clear();
        return success;
    }

    @Override
    public IcsMetaValueDo get(String docId, String metaValueId) {
        // Does no argument check: docId goes straight to the pool, and metaValueId must be
        // non-null whenever a list is found, because equals is called on it.
        List<IcsMetaValueDo> icsMetaValueList = super.getPool(docId);
        if (icsMetaValueList == null) {
            return null;
        }
        IcsMetaValueDo icsMetaValueDo = null;
        for (IcsMetaValueDo icsMetaValue : icsMetaValueList) {
            // The first match in list order wins, so later entries with the same id are never
            // returned.
            if (metaValueId.equals(icsMetaValue.getMetaValueId())) {
                icsMetaValueDo = icsMetaValue;
                break;
            }
        }
        return icsMetaValueDo;
    }

    @Override
    public List<IcsMetaValueDo> getByMetaNameId(String docId, String metaNameId) {
        List<IcsMetaValueDo> list = new ArrayList<>();
        // Blank inputs give an empty list rather than null, matching the missing-document case
        // below.
        if (StringUtils.isAnyBlank(docId, metaNameId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or metaNameId is null.");
            return list;
        }
        List<IcsMetaValueDo> icsMetaValueDos = super.getPool(docId);
        if (icsMetaValueDos == null) {
            return list;
        }
        for (IcsMetaValueDo icsMetaValue : icsMetaValueDos) {
            // Collects every value of the metaname in pooled order; for example, values v1(m1),
            // v2(m2) and v3(m1) with metaNameId m1 yield [v1, v3].
            if (metaNameId.equals(icsMetaValue.getMetaNameId())) {
                list.add(icsMetaValue);
            }
        }
        return list;
    }

    @Override
    public Set<String> getAllDocId() {
        // The set removes any repeated docIds that the DAO returns.
        return new HashSet<>(IcsMetaValueDaoHandler.getInstance().getAllDocId(this.icsMetaValueMapper));
    }

    @Override
    public List<IcsMetaValueDo> getMetaValueListByDocId(String docId) {
        return null;
    }

    private static final class IcsMetaValuePoolServiceHandlerHolder {
        private static final IcsMetaValuePoolServiceHandler INSTANCE = new IcsMetaValuePoolServiceHandler();
    }
}
