/*
 * Serves ICS content items through a lazily created singleton that caches them by document id in
 * the map inherited from LibEntityPool. initPool fills the cache from the database in pages and
 * marks each entry in use. get, getAll, icsSize and getAllProduct then read only the cache, while
 * path, project, verify and list queries go to the database through IcsContentDaoHandler. add
 * writes to the database first and caches the item only on success, and del, setUpdate,
 * updateVerify and setProfileHdxProp work on the cached object directly.
 */
package com.huawei.support.icscbb.hwics.common.content.service.impl;

import com.huawei.support.icscbb.hwics.common.content.dao.IcsContentDaoHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.mapper.IcsContentMapper;
import com.huawei.support.icscbb.hwics.common.content.service.IcsContentService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.dto.IcsContentQueryDto;
import com.huawei.support.icscbb.util.libentity.dto.LibEntityDo;
import com.huawei.support.icscbb.util.pool.LibEntityPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;

public class IcsContentPoolServiceHandler extends LibEntityPool<IcsContentDo> implements IcsContentService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsContentPoolServiceHandler.class);
    /**
     * One mapper instance, obtained when the class is initialised, is passed to every
     * IcsContentDaoHandler call.
     */
    private static final IcsContentMapper ICS_CONTENT_MAPPER = DbMapperUtils.getMapper(IcsContentMapper.class);

    /**
     * Page-length bounds for getOldAll: a length from 1 to MAX_INDEX is kept, and any other length
     * becomes MIN_INDEX.
     */
    private static final int MIN_INDEX = 10;
    private static final int MAX_INDEX = 100;

    private IcsContentPoolServiceHandler() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that happen once even with concurrent callers.
     */
    private static class IcsContentPoolServiceHandlerHolder {
        private static final IcsContentPoolServiceHandler INSTANCE = new IcsContentPoolServiceHandler();
    }

    public static IcsContentPoolServiceHandler getInstance() {
        return IcsContentPoolServiceHandlerHolder.INSTANCE;
    }

    public void initPool() {
        final int icsSize = IcsContentDaoHandler.getInstance().icsSize(ICS_CONTENT_MAPPER);
        // The page count is a ceiling division: 2500 rows give (2500 + 999) / 1000 = 3 pages
        // starting at 0, 1000 and 2000, and zero rows give no page.
        final int stepIndex = 1000;
        final List<String> docIdlist = new ArrayList<>();
        IntStream.range(0, (icsSize + stepIndex - 1) / stepIndex).map((i) -> i * stepIndex).forEach((startIndex) ->
                IcsContentDaoHandler.getInstance().getAll(ICS_CONTENT_MAPPER, startIndex, stepIndex).forEach(
                        (ics) -> {
                            // ArrayList.add always returns true, so every loaded item is marked in
                            // use before it is cached under its docId.
                            ics.setbUse(docIdlist.add(ics.getDocId()));
                            super.addPool(ics.getDocId(), ics);
                        }));
    }

    protected void createPool(String key) {
        // Loads one row by key and caches it under that key; the insert runs inside safeCheck,
        // which is given the message for a null row.
        final IcsContentDo icsContentDo = IcsContentDaoHandler.getInstance().get(ICS_CONTENT_MAPPER, key);
        IcsContentServiceHelper.safeCheck(icsContentDo, "Ics is null.", ics -> {
            super.addPool(key, ics);
            return null;
        });
    }

    public void addPool(IcsContentDo icsContentDo) {
        super.addPool(icsContentDo.getDocId(), icsContentDo);
    }

    @Override
    public IcsContentDo delPool(String key) {
        return super.delPool(key);
    }

    public List<IcsContentDo> getAllPool(String productName, String productVer) {
        // Holding objectMap's monitor keeps the stream from running while other code synchronised
        // on the same map changes it; only in-use entries are returned, in a new list.
        synchronized (objectMap) {
            return objectMap.values().stream().filter(LibEntityDo::isbUse).filter(
                    IcsContentServiceHelper.filterByProduct(productName, productVer)).collect(Collectors.toList());
        }
    }

    public int poolSize(String productName, String productVer) {
        synchronized (objectMap) {
            // A null or blank name or version means no filter on that field: name X with a blank
            // version counts every in-use entry whose product name is X. The long count is cast to
            // int.
            return (int) objectMap.values().stream().filter(LibEntityDo::isbUse).filter(
                    x -> productName == null || StringUtils.isBlank(productName)
                            || productName.equals(x.getProductName()))
                    .filter(x -> productVer == null || StringUtils.isBlank(productVer) || productVer.equals(x
                            .getProductV())).count();
        }
    }

    private void getAllPoolProduct(Map<String, Set<String>> map) {
        synchronized (objectMap) {
            // Adds to the caller's map rather than replacing it; each product name gets a
            // LinkedHashSet, so versions keep first-seen order and repeats collapse.
            objectMap.values().stream().filter(LibEntityDo::isbUse).forEach(
                    (ics) -> map.computeIfAbsent(ics.getProductName(), (k) -> new LinkedHashSet<>()).add(
                            ics.getProductV()));
        }
    }

    @Override
    public void createTb() {
        IcsContentDaoHandler.getInstance().createTb(ICS_CONTENT_MAPPER);
    }

    @Override
    public IcsContentDo create(File profile) {
        return IcsContentDaoHandler.getInstance().createIcsDo(profile);
    }

    @Override
    public boolean add(IcsContentDo icsContentDo) {
        // The item is cached only after the database insert succeeds; Boolean.TRUE.equals turns a
        // null from safeCheck into false.
        return Boolean.TRUE.equals(IcsContentServiceHelper.safeCheck(icsContentDo, "Add ics is null.", (i) -> {
            if (!IcsContentDaoHandler.getInstance().add(ICS_CONTENT_MAPPER, icsContentDo)) {
                return false;
            }
            addPool(icsContentDo);
            return true;
        }));
    }

    @Override
    public boolean addBatch(List<IcsContentDo> icsContentDoList) {
        // Writes only to the database; these items reach the cache only when they are loaded
        // later, for example by initPool.
        return IcsContentDaoHandler.getInstance().addBatch(ICS_CONTENT_MAPPER, icsContentDoList);
    }

    @Override
    public boolean findIcs(IcsBaseDo icsBaseDo) {
        return IcsContentDaoHandler.getInstance().findIcs(ICS_CONTENT_MAPPER, icsBaseDo);
    }

    @Override
    public boolean del(String docId) {
        // Removes the item from the pool after the database delete, even if the delete fails. A
        // null result counts as false.
        final Boolean result = IcsContentServiceHelper.safeCheck(docId, "docId is Empty.", (param) -> {
            final boolean isDel = IcsContentDaoHandler.getInstance().del(ICS_CONTENT_MAPPER, param);
            this.delPool(docId);
            return isDel;
        });
        return result != null && result;
    }

    @Override
    public boolean delAll() {
        // Deletes through the database handler only; cached entries are left as they are.
        return IcsContentDaoHandler.getInstance().delAll(ICS_CONTENT_MAPPER);
    }

    @Override
    public IcsContentDo get(String docId) {
        // Read from the cache, not the database.
        return this.getPool(docId);
    }

    @Override
    public IcsContentDo getByPath(String zipFilePath) {
        // Database lookup by path; the cache is not consulted.
        return IcsContentServiceHelper.safeCheck(zipFilePath, "filePath is Empty.", (filePath) ->
                IcsContentDaoHandler.getInstance().getByPath(ICS_CONTENT_MAPPER, filePath));
    }

    @Override
    public List<IcsContentDo> getByProjectid(String projectid, String lang) {
        // Both projectid and lang go through safeCheckList before the query, and the result is
        // copied into a new ArrayList.
        return IcsContentServiceHelper.safeCheckList(projectid, "projectid is Empty.", (id) ->
                IcsContentServiceHelper.safeCheckList(lang, "lang is null",
                        (l) -> new ArrayList<>(IcsContentDaoHandler.getInstance().getByProjectId(ICS_CONTENT_MAPPER,
                                projectid, lang))));
    }

    @Override
    public List<IcsContentDo> getByProjectidAndVer(String projectid, String productversion, String lang) {
        // A blank argument gives an immutable empty list; otherwise the handler's list is returned
        // as it is.
        if (StringUtils.isAnyBlank(projectid, productversion, lang)) {
            return Collections.emptyList();
        }
        return IcsContentDaoHandler.getInstance().getByProjectIdAndVer(ICS_CONTENT_MAPPER, projectid, productversion,
                lang);
    }

    @Override
    public List<IcsContentDo> getAll(String productName, String productVer) {
        return getAllPool(productName, productVer);
    }

    @Override
    public List<IcsContentDo> getOldAll(int start, int len) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAll, start: " + start + " len:" + len);
        final int myStart = Math.max(start, 0);
        // Example: start -5 and len 0 become offset 0 and length 10; len 50 stays 50, and len 500
        // becomes 10.
        int myLen = (len > 0 && len <= MAX_INDEX) ? len : MIN_INDEX;
        return new ArrayList<>(this.getAllOldPool(myStart, myLen));
    }

    @Override
    public int icsSize(String productName, String productVer) {
        return poolSize(productName, productVer);
    }

    @Override
    public int icsOldSize() {
        return poolOldSize();
    }

    @Override
    public void getAllProduct(Map<String, Set<String>> map) {
        getAllPoolProduct(map);
    }

    @Override
    public Set<String> getAllDocId() {
        return IcsContentDaoHandler.getInstance().getAllDocId(ICS_CONTENT_MAPPER);
    }

    @Override
    public boolean checkAtr(IcsContentDo icsContentDo, String fileName) {
        return IcsContentDaoHandler.getInstance().checkAtr(icsContentDo, fileName);
    }

    @Override
    public List<IcsContentDo> getList(IcsContentQueryDto icsContentQueryDto) {
        return null;
    }

    @Override
    public boolean setUpdate(String docId, boolean bUpdate) {
        // Sets the update flag on the cached object only; nothing is written to the database. The
        // method returns true exactly when the outer safeCheck result is non-null.
        return IcsContentServiceHelper.safeCheck(docId, "docId is Empty", (id) -> {
            final IcsContentDo icsContentDo = this.getPool(docId);
            return IcsContentServiceHelper.safeCheck(icsContentDo, "icsContentDo is null", (ics) -> {
                ics.setbUpdate(bUpdate);
                return true;
            });
        }) != null;
    }

    @Override
    public void updateVerify(String docId, String verify) {
        // The cached copy is changed before the database row, and both changes run inside the
        // safeCheck on the cached item.
        final IcsContentDo icsContentDo = this.getPool(docId);
        IcsContentServiceHelper.safeCheck(icsContentDo, "IcsContentDo is null", (ics) -> {
            ics.setVerify(verify);
            IcsContentDaoHandler.getInstance().updateVerify(ICS_CONTENT_MAPPER, docId, verify);
            return null;
        });
    }

    @Override
    public IcsContentDo getByVerify(String verify) {
        return IcsContentServiceHelper.safeCheck(verify, "verify is Empty.",
                (v) -> IcsContentDaoHandler.getInstance().getByVerify(ICS_CONTENT_MAPPER, v));
    }

    @Override
    public void updateAllVerify(String oldVerify, String newVerify) {
        // Both values go through safeCheck before the database update; cached items keep their old
        // verify value.
        IcsContentServiceHelper.safeCheck(oldVerify, "OldVerify is Empty.", (v1) ->
                IcsContentServiceHelper.safeCheck(newVerify, "NewVerify is Empty.", (v2) -> {
                    IcsContentDaoHandler.getInstance().updateAllVerify(ICS_CONTENT_MAPPER, v1, v2);
                    return null;
                }));
    }

    @Override
    public List<IcsContentDo> getIcsList(List<IcsContentDo> icsContentDoList) {
        // Database query driven by the caller's list of items.
        return IcsContentServiceHelper.safeCheckList(icsContentDoList, "icsContentDoList isEmpty.", (list) ->
                IcsContentDaoHandler.getInstance().getIcsList(ICS_CONTENT_MAPPER, list));
    }

    @Override
    public boolean setProfileHdxProp(String docId, String value) {
        // Like setUpdate, this changes only the cached item's hdx value and reports true when the
        // outer safeCheck result is non-null.
        return IcsContentServiceHelper.safeCheck(docId, "setHdx docId is Empty", (id) -> {
            final IcsContentDo icsContentDo = this.getPool(id);
            return IcsContentServiceHelper.safeCheck(icsContentDo, "setHdx icsContentDo is null", (ics) -> {
                ics.setHdx(value);
                return true;
            });
        }) != null;
    }
}
