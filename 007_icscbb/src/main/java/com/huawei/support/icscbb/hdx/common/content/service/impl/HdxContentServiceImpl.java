/*
 * Spring service that forwards HDX content operations to HdxContentDao, adding null or empty
 * checks and debug or error logging around the calls. Creating a record takes two DAO steps: the
 * DAO builds the record from a file, then a separate DAO call produces the document id that is set
 * on it. Lookups whose key is missing log an error and return null without reaching the DAO, and
 * boolean operations return false in the same case. The injected DAO is the only state the class
 * holds.
 */
package com.huawei.support.icscbb.hdx.common.content.service.impl;

import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dao.HdxContentDao;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.HdxContentService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import jakarta.annotation.Resource;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * HDX服务
 */
@Service("hdxContentServiceImpl")
public class HdxContentServiceImpl implements HdxContentService, HdxLibraryConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxContentServiceImpl.class);

    @Resource
    private HdxContentDao hdxContentDao;

    @Override
    public void createTb() {
        hdxContentDao.createTb();
    }

    @Override
    public HdxContentDo create(File file) {
        // The file must not be null, because its name is read for the log before the DAO is
        // called.
        CodeCCUtils.INSTANCE.debugLog(LOG, "Create: {0}", new Object[]{file.getName()});
        HdxContentDo hdx = hdxContentDao.create(file);
        // A null result from the DAO is returned as is, and no id is requested for it.
        if (hdx != null) {
            // The id is computed from the record the DAO has just built, so it can only be
            // assigned after create returns.
            hdx.setDocId(hdxContentDao.createId(hdx));
        }
        return hdx;
    }

    @Override
    public boolean findHdx(HdxContentDo hdx) {
        return hdxContentDao.findHdx(hdx);
    }

    @Override
    public boolean check(HdxContentDo hdx, String fileName) {
        return hdxContentDao.check(hdx, fileName);
    }

    @Override
    public boolean checkAtr(HdxContentDo hdx, String fileName) {
        return hdxContentDao.checkAtr(hdx, fileName);
    }

    @Override
    public boolean add(HdxContentDo hdx) {
        // A null record is logged and reported as false; only a non-null record reaches the DAO.
        if (hdx == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Add hdx is null.");
            return false;
        }
        return hdxContentDao.add(hdx);
    }

    @Override
    public boolean addBatch(List<HdxContentDo> hdxContentDos) {
        return false;
    }

    @Override
    public void update(HdxContentDo hdx) {
        // Unlike add, a null record is ignored here without logging and without any result to the
        // caller.
        if (hdx != null) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "Add: {0}", new Object[]{hdx.getDocId()});
            hdxContentDao.updateState(hdx);
        }
    }

    @Override
    public HdxContentDo del(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "DelObject, docId: {0}", new Object[]{docId});
        // Only null is rejected; an empty id still reaches the DAO, whereas setUpdate rejects
        // empty strings too.
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return null;
        }
        return hdxContentDao.del(docId);
    }

    @Override
    public boolean delAll() {
        return false;
    }

    @Override
    public HdxContentDo get(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "Get, docId: {0}", new Object[]{docId});
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return null;
        }
        return hdxContentDao.get(docId);
    }

    @Override
    public HdxContentDo getByPath(String filePath) {
        // StringUtils.isEmpty is true for both null and "", so either one returns null before the
        // DAO is called.
        if (StringUtils.isEmpty(filePath)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFilePath is Empty.");
            return null;
        }
        return hdxContentDao.getByPath(filePath);
    }

    @Override
    public List<HdxContentDo> getAllOld(int start, int len) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetOldAll, start: {0}, len: {1} ", new Object[]{start, len});
        // The paging values are passed to the DAO unchanged and are not range-checked.
        return hdxContentDao.getAll(start, len);
    }

    @Override
    public int size() {
        return hdxContentDao.hdxSize();
    }

    @Override
    public int oldSize() {
        return hdxContentDao.hdxSize();
    }

    @Override
    public Set<String> getAllDocId() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAllDocId");
        // Copying into a new HashSet merges duplicate ids and gives the caller its own set.
        return new HashSet<>(hdxContentDao.getAllDocId());
    }

    @Override
    public List<HdxContentDo> getAll(String productType, String productV) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetAll, productType: {0}, productVer: {1}",
                new Object[]{productType, productV});
        return hdxContentDao.getByProduct(productType, productV);
    }

    @Override
    public boolean setUpdate(String docId, boolean bUpdate) {
        // Null or "" ids fail early, before any lookup.
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is Empty");
            return false;
        }
        // The record is read through the DAO so that a missing id can be reported as false.
        HdxContentDo hdxContentDo = hdxContentDao.get(docId);
        if (hdxContentDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "HdxContentDo is empty");
            return false;
        }
        // The flag is set on the instance that get returned, and no further DAO call is made; the
        // method returns true once the record has been found.
        hdxContentDo.setbUpdate(bUpdate);
        return true;
    }
}
