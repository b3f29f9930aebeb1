/*
 * Serves metaname data through an in-memory pool keyed by document id, in front of the database
 * reached through IcsMetaNameDaoHandler and a mapper from DbMapperUtils. Writes go to the database
 * first and touch the pool only afterwards. add caches the new list only when the insert succeeds,
 * whereas del and delAll evict whatever the database returns. Lookups by metaname id scan the
 * document's pooled list, and one lazily built instance is exposed through a holder class.
 */
package com.huawei.support.icscbb.hwics.common.meta.service.impl;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaNameDaoHandler;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaNameDo;
import com.huawei.support.icscbb.hwics.common.meta.mapper.IcsMetaNameMapper;
import com.huawei.support.icscbb.hwics.common.meta.service.IcsMetaNameService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.pool.BasePool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class IcsMetaNamePoolServiceHandler extends BasePool<List<IcsMetaNameDo>> implements IcsMetaNameService,
    IcsMetaConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsMetaNamePoolServiceHandler.class);
    /**
     * One mapper is resolved when the singleton is built and then passed to every DAO handler
     * call.
     */
    private final IcsMetaNameMapper icsMetaNameMapper = DbMapperUtils.getMapper(IcsMetaNameMapper.class);

    /**
     * Kept private so that getInstance is the only way to obtain the handler.
     */
    private IcsMetaNamePoolServiceHandler() {
    }

    public static IcsMetaNamePoolServiceHandler getInstance() {
        // The JVM initialises the holder class on first use, so the instance is built lazily and
        // exactly once without explicit locking.
        return IcsMetaNamePoolServiceHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String key) {
        // Loads the document's rows. When the DAO returns null nothing is cached, but an empty
        // list is still cached.
        List<IcsMetaNameDo> metaNameList = IcsMetaNameDaoHandler.getInstance().get(key, this.icsMetaNameMapper);
        if (metaNameList != null) {
            super.addPool(key, metaNameList);
            // checkPool receives POOL_MAX on this load path only, and add does not call it.
            super.checkPool(POOL_MAX);
        }
    }

    @Override
    public void createTb() {
        IcsMetaNameDaoHandler.getInstance().createTb(this.icsMetaNameMapper);
    }

    @Override
    public boolean add(IcsBaseDo icsBaseDo) {
        // 创建IcsMetaNameDo
        List<IcsMetaNameDo> icsMetaNameDoList = IcsMetaNameDaoHandler.getInstance().create(icsBaseDo);
        // 校验创建是否成功
        if (CollectionUtils.isEmpty(icsMetaNameDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "MetaValueList is Empty.");
            return false;
        }
        // 添加IcsMetaNameDo数据
        boolean success = IcsMetaNameDaoHandler.getInstance().add(icsMetaNameDoList, this.icsMetaNameMapper);
        if (success) {
            // Caches the exact list that was inserted under the input's document id, and unlike
            // createPool, no checkPool call follows.
            super.addPool(icsBaseDo.getDocId(), icsMetaNameDoList);
        }
        return success;
    }

    @Override
    public boolean del(String docId) {
        // 校验传入数据
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is Empty.");
            return false;
        }
        // The cached entry is evicted after the database delete, whatever that delete returns.
        // 删除数据
        boolean success = IcsMetaNameDaoHandler.getInstance().del(docId, this.icsMetaNameMapper);
        super.delPool(docId);
        return success;
    }

    @Override
    public boolean delAll() {
        // The table is cleared, then the pool.
        boolean success = IcsMetaNameDaoHandler.getInstance().delAll(this.icsMetaNameMapper);
        objectMap.clear();
        return success;
    }

    @Override
    public IcsMetaNameDo get(String docId, String metaNameId) {
        // 校验传入数据
        if (StringUtils.isAnyBlank(docId, metaNameId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or metaNameId is null.");
            return null;
        }
        return getPool(docId, metaNameId);
    }

    /**
     * Does no argument check, so metaNameId must be non-null whenever the pool holds a list,
     * because equals is called on it. It returns the first match in list order, or null when the
     * document or the id is not found.
     */
    public IcsMetaNameDo getPool(String docId, String metaNameId) {
        List<IcsMetaNameDo> metaNameDos = super.getPool(docId);
        if (metaNameDos == null) {
            return null;
        }
        IcsMetaNameDo metaNameDo = null;
        for (IcsMetaNameDo metaName : metaNameDos) {
            if (metaNameId.equals(metaName.getMetaNameId())) {
                metaNameDo = metaName;
                break;
            }
        }
        return metaNameDo;
    }

    @Override
    public Set<String> getAllDocId() {
        // Copying into a HashSet collapses any duplicate docIds that the DAO returns.
        return new HashSet<>(IcsMetaNameDaoHandler.getInstance().getAllDocId(this.icsMetaNameMapper));
    }

    @Override
    public List<IcsMetaNameDo> getMetaNameListByDocId(String docId) {
        return null;
    }


    private static final class IcsMetaNamePoolServiceHandlerHolder {
        private static final IcsMetaNamePoolServiceHandler INSTANCE = new IcsMetaNamePoolServiceHandler();
    }
}
