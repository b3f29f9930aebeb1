/*
 * Service layer over the meta value table that checks each request and hands it to the autowired
 * DAO. Writes follow a build-then-store order: create turns a base object into value records, and
 * add stores them only when that list is non-empty. Reads by document id, meta value id or meta
 * name id return null, an empty collection or the DAO result, copying collections into new
 * containers. Invalid input is logged through the shared error logger instead of being thrown.
 */
package com.huawei.support.icscbb.hwics.common.meta.service.impl;

import com.huawei.support.icscbb.hwics.common.meta.constant.IcsMetaConstants;
import com.huawei.support.icscbb.hwics.common.meta.dao.IcsMetaValueDao;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.service.IcsMetaValueService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

/**
 * 处理IcsMetaValue表操作。
 *
 */
@Service
@ComponentScan(basePackages = { "com.huawei.support.hwics" })
public class IcsMetaValueServiceImpl implements IcsMetaValueService, IcsMetaConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsMetaValueServiceImpl.class);

    @Autowired
    private IcsMetaValueDao icsMetaValueDao;

    @Override
    public void createTb() {
        this.icsMetaValueDao.createTb();
    }

    @Override
    public boolean add(IcsBaseDo icsBaseDo) {
        List<IcsMetaValueDo> icsMetaValueList = this.icsMetaValueDao.create(icsBaseDo);
        if (CollectionUtils.isEmpty(icsMetaValueList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "MetaValueList is Empty.");
            return false;
        }
        return this.icsMetaValueDao.add(icsMetaValueList);
    }

    @Override
    public boolean del(String docId) {
        // Only null is rejected here, so an empty or whitespace id still reaches the DAO. This
        // differs from the isBlank check used in getMetaValueListByDocId.
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return false;
        }
        return this.icsMetaValueDao.del(docId);
    }

    @Override
    public boolean delAll() {
        return false;
    }

    @Override
    public IcsMetaValueDo get(String docId, String metaValueId) {
        // A missing value for either id yields null rather than an exception, so callers must
        // null-check the returned record.
        if (docId == null || metaValueId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or metaValueId is null.");
            return null;
        }
        return this.icsMetaValueDao.getByDocIdAndMetaValueId(docId, metaValueId);
    }

    @Override
    public List<IcsMetaValueDo> getByMetaNameId(String docId, String metaNameId) {
        // The list is created before validation so that both the rejected path and the normal path
        // return a modifiable list.
        List<IcsMetaValueDo> list = new ArrayList<IcsMetaValueDo>();
        if (docId == null || metaNameId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or metaNameId is null.");
            return list;
        }
        list.addAll(this.icsMetaValueDao.getByMetaNameId(docId, metaNameId));
        return list;
    }

    @Override
    public Set<String> getAllDocId() {
        Set<String> docidSet = new HashSet<String>();
        // Copying into a HashSet collapses repeated document ids. For example, DAO results a, a, b
        // become the set a, b.
        docidSet.addAll(this.icsMetaValueDao.getAllDocId());
        return docidSet;
    }

    @Override
    public List<IcsMetaValueDo> getMetaValueListByDocId(String docId) {
        List<IcsMetaValueDo> icsMetaNameDoList = new ArrayList<IcsMetaValueDo>();

        // Blank ids return the empty list without a DAO call.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get MetaValue list failed, docId is null");
            return icsMetaNameDoList;
        }
        icsMetaNameDoList.addAll(this.icsMetaValueDao.get(docId));
        // An empty result is logged with the docId but still returned as an empty list. Callers
        // therefore cannot tell a blank id from a document that has no values.
        if (CollectionUtils.isEmpty(icsMetaNameDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get MetaValue list failed, docId{0}", docId);
            return icsMetaNameDoList;
        }

        return icsMetaNameDoList;
    }
}
