/*
 * Singleton docnav service that serves reads from an in-memory pool keyed by docId, backed by the
 * database through IcsDocnavDaoHandler. createPool loads a docId's rows and stores them under that
 * key, and getByDocNavId and get read through getPool. del and updateFilterJson write to the
 * database first and then drop that docId's entry, while delAll clears objectMap entirely. create,
 * createTb, add and getAllDocId go straight to the handler without touching the pool.
 */
package com.huawei.support.icscbb.hwics.common.docnav.service.impl;

import com.huawei.support.icscbb.hwics.common.docnav.dao.IcsDocnavDaoHandler;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.mapper.IcsDocnavMapper;
import com.huawei.support.icscbb.hwics.common.docnav.service.IcsDocnavService;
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

import org.apache.commons.lang3.StringUtils;

/**
 * 描述: docnav的池化管理类.
 *
 */
public class IcsDocnavPoolServiceHandler extends BasePool<List<IcsDocnavDo>> implements IcsDocnavService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsDocnavPoolServiceHandler.class);
    /**
     * The mapper is fetched once, when the singleton is built, and passed to every
     * IcsDocnavDaoHandler call.
     */
    private final IcsDocnavMapper icsDocnavMapper = DbMapperUtils.getMapper(IcsDocnavMapper.class);

    private IcsDocnavPoolServiceHandler() {

    }

    /**
     * Holder-class idiom: the instance is created on the first call of getInstance, and JVM class
     * initialization guards that creation.
     */
    public static IcsDocnavPoolServiceHandler getInstance() {
        return IcsDocnavPoolServiceHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String key) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "Create key:{0}", key);
        final List<IcsDocnavDo> icsDocnavList = getFromDb(key);
        super.addPool(key, icsDocnavList);
        // checkPool runs after addPool, so it sees the pool including the entry just added.
        super.checkPool(POOL_MAX);
    }

    private List<IcsDocnavDo> getFromDb(String docId) {
        final List<IcsDocnavDo> list = new ArrayList<>();
        CodeCCUtils.INSTANCE.debugLog(LOG, "Get from db, docId: {0}", docId);
        // A null docId is logged and yields an empty list without any DAO call.
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return list;
        }
        list.addAll(IcsDocnavDaoHandler.getInstance().get(docId, icsDocnavMapper));
        return list;
    }

    /**
     * 描述: 根据docId和docnavId获取icsDocnavDo.
     *
     * @param docId docID
     * @param docnavId docNavid
     * @return IcsDocnavDo icsDocnav对象
     */
    @Override
    public IcsDocnavDo getByDocNavId(String docId, String docnavId) {
        // isAnyBlank rejects null, empty and whitespace-only values. For example, docnavId " "
        // returns null before the pool is read.
        if (StringUtils.isAnyBlank(docId, docnavId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or docnavId is null.");
            return null;
        }
        final List<IcsDocnavDo> icsDocnavList = super.getPool(docId);
        // Comparing from docnavId tolerates rows whose own docnavId is null; only the first match
        // is returned.
        return icsDocnavList.stream().filter(icsDocnavDo -> docnavId.equals(icsDocnavDo.getDocnavId()))
                .findFirst().orElse(null);
    }

    /**
     * 描述: 根据docId和docnavId获取filterJson.
     *
     * @param docId docID
     * @param docnaviId docNavid
     * @return String filterJson内容
     */
    @Override
    public String getFilterByDocNaviId(String docId, String docnaviId) {
        final IcsDocnavDo icsDocnav = getByDocNavId(docId, docnaviId);
        if (icsDocnav != null) {
            return icsDocnav.getFilterJson();
        }
        return null;
    }

    @Override
    public void createTb() {
        IcsDocnavDaoHandler.getInstance().createTb(icsDocnavMapper);
    }

    @Override
    public List<IcsDocnavDo> create(IcsBaseDo icsBaseDo) {
        return IcsDocnavDaoHandler.getInstance().createFromIcsBaseDo(icsBaseDo);
    }

    /**
     * Adding rows does not touch the pool, so an already cached docId keeps its old list until it
     * is evicted.
     */
    @Override
    public boolean add(List<IcsDocnavDo> docnavList) {
        return IcsDocnavDaoHandler.getInstance().add(docnavList, icsDocnavMapper);
    }

    @Override
    public boolean del(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "Del, docId: {0}", docId);
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return false;
        }
        // The pool entry is dropped after the rows are deleted; the return value reflects only
        // the database delete.
        boolean isDel = IcsDocnavDaoHandler.getInstance().del(docId, icsDocnavMapper);
        super.delPool(docId);
        return isDel;
    }

    @Override
    public boolean delAll() {
        // The table is cleared, then the pool.
        boolean isDel = IcsDocnavDaoHandler.getInstance().delAll(icsDocnavMapper);
        objectMap.clear();
        return isDel;
    }

    @Override
    public List<IcsDocnavDo> get(String docId) {
        // A fresh list is returned so callers can change it without altering the pooled list. The
        // IcsDocnavDo objects themselves are shared.
        final List<IcsDocnavDo> list = new ArrayList<>();
        CodeCCUtils.INSTANCE.debugLog(LOG, "Get, docId: {0}", docId);
        if (docId == null) {
            return list;
        }

        final List<IcsDocnavDo> newlist = getPool(docId);
        // A null pool result becomes an empty list.
        if (newlist != null) {
            list.addAll(newlist);
        }
        return list;
    }

    @Override
    public Set<String> getAllDocId() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "Get all docId.");
        // This reads straight from the database, bypassing the pool. The set collapses duplicates,
        // so [a, a, b] becomes {a, b}.
        return new HashSet<>(IcsDocnavDaoHandler.getInstance().getAllDocId(icsDocnavMapper));
    }

    /**
     * 描述: 根据docId和docnavId获取FilterRelationsJson.
     *
     * @param docId docID
     * @param docnaviId docNavid
     * @return String filterRelationsJson内容
     */
    @Override
    public String getFilterRelationByDocNaviId(String docId, String docnaviId) {
        final IcsDocnavDo icsDocnav = getByDocNavId(docId, docnaviId);
        return icsDocnav != null ? icsDocnav.getFilterRelationsJson() : null;
    }

    @Override
    public void updateFilterJson(String docId, String docnavId, String filterJson) {
        // filterJson is not checked and goes to the database as given, including null or blank
        // values.
        if (StringUtils.isAnyBlank(docId, docnavId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or docnavId is null.");
            return;
        }
        IcsDocnavDaoHandler.getInstance().updateFilterJson(docId, docnavId, filterJson, icsDocnavMapper);
        // Evicting after the update keeps this pool from returning objects that still hold the
        // previous filterJson.
        super.delPool(docId);
    }

    private static final class IcsDocnavPoolServiceHandlerHolder {
        private static final IcsDocnavPoolServiceHandler INSTANCE = new IcsDocnavPoolServiceHandler();
    }
}
