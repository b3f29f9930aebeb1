/*
 * Implements the version relation service as one shared instance that calls the DAO handler
 * singletons directly, using a group mapper and a product mapper fetched once from DbMapperUtils
 * when the class is initialized. Table creation touches both mappers through separate handlers,
 * while add and del hand both mappers to the relation DAO handler. Deleting a docId also removes
 * its doc-id pool entry first. Most reads query only the group mapper and copy what comes back
 * into a new collection. For an empty docId they return an empty collection, and getMainDocId
 * returns null instead.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsRelationDocIdPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationGroupDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationProductDaoHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationProductMapper;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.IcsVersionRelationService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * ics版本关系pool处理接口实现类
 * <p>
 *
 */
public class IcsVersionRelationPoolServiceHandler implements IcsVersionRelationService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsVersionRelationPoolServiceHandler.class);
    /**
     * These two mappers are static, so every call on the single instance shares them. Both are
     * obtained when the class is initialized, not on first use.
     */
    private static final IcsVersionRelationGroupMapper ICS_VERSION_RELATION_GROUP_MAPPER = DbMapperUtils.getMapper(IcsVersionRelationGroupMapper.class);
    private static final IcsVersionRelationProductMapper ICS_VERSION_RELATION_PRODUCT_MAPPER = DbMapperUtils.getMapper(IcsVersionRelationProductMapper.class);

    /**
     * 静态内部类，保证线程安全以及懒加载
     */
    private static class IcsVersionRelationPoolServiceHolder{
        private static final IcsVersionRelationPoolServiceHandler INSTANCE = new IcsVersionRelationPoolServiceHandler();
    }

    /**
     * 禁用构造函数
     */
    private IcsVersionRelationPoolServiceHandler() {

    }

    /**
     * Returns the same instance on every call. The instance holds no fields of its own; all state
     * is the static mappers.
     */
    public static IcsVersionRelationPoolServiceHandler getInstance() {
        return IcsVersionRelationPoolServiceHolder.INSTANCE;
    }

    @Override
    public void createTb() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "createTb");
        // Each table is created by its own DAO handler with its own mapper: the group table first,
        // then the product table.
        IcsVersionRelationGroupDaoHandler.getInstance().createTb(ICS_VERSION_RELATION_GROUP_MAPPER);
        IcsVersionRelationProductDaoHandler.getInstance().createTb(ICS_VERSION_RELATION_PRODUCT_MAPPER);
    }

    @Override
    public boolean add(IcsBaseDo icsBaseDo) {
        // The input is not checked here. Both mappers go to the relation DAO handler in one call,
        // and its boolean is returned unchanged.
        return IcsVersionRelationDaoHandler.getInstance().add(ICS_VERSION_RELATION_GROUP_MAPPER, ICS_VERSION_RELATION_PRODUCT_MAPPER,icsBaseDo);
    }

    @Override
    public boolean del(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "del, docId: " + docId);
        // The pool entry is removed before the relation rows and is never restored. The returned
        // boolean reflects only the relation delete.
        IcsRelationDocIdPoolServiceHandler.getInstance().delPool(docId);
        return IcsVersionRelationDaoHandler.getInstance().del(ICS_VERSION_RELATION_GROUP_MAPPER, ICS_VERSION_RELATION_PRODUCT_MAPPER,docId);
    }

    @Override
    public boolean delAllGroup() {
        // Clears the group table only. The product table has its own call in delAllProduct.
        return IcsVersionRelationGroupDaoHandler.getInstance().delAll(ICS_VERSION_RELATION_GROUP_MAPPER);
    }

    @Override
    public boolean delAllProduct() {
        return IcsVersionRelationProductDaoHandler.getInstance().delAll(ICS_VERSION_RELATION_PRODUCT_MAPPER);
    }

    @Override
    public List<String> getRelationDocIcList(String docId) {
        List<String> docIdList = new ArrayList<>();

        // isEmpty only rejects null and "". A whitespace-only docId such as "  " still reaches the
        // DAO, unlike getVersionRelationsByDocId, which uses isBlank.
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getRelationDocIcList , docId is empty");
            return docIdList;
        }

        // The DAO result is copied into a new list, so callers may modify the returned list.
        docIdList.addAll(IcsVersionRelationGroupDaoHandler.getInstance().getDocidList(ICS_VERSION_RELATION_GROUP_MAPPER, docId));
        return docIdList;
    }

    @Override
    public String getMainDocId(String docId) {
        String mainDocId = null;

        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getMainDocId , docId is empty");
            return mainDocId;
        }

        // The group rows are used only as an existence test. For docId "A" with any matching row,
        // the result is "A"; with no rows or an empty input, the result is null.
        List<IcsVersionRelationGroupDo> icsVersionRelationGroupDos = IcsVersionRelationGroupDaoHandler.getInstance().get(ICS_VERSION_RELATION_GROUP_MAPPER, docId);
        if (CollectionUtils.isNotEmpty(icsVersionRelationGroupDos)) {
            mainDocId=docId;
        }
        return mainDocId;
    }

    @Override
    public List<IcsVersionRelationGroupDo> getVersionRelationsByDocId(String docId) {
        List<IcsVersionRelationGroupDo> icsVersionRelationGroupDos = new ArrayList<>();

        // isBlank also rejects whitespace-only ids such as " ", so no query is made for them.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "get VersionRelationGroup list failed, docId is null");
            return icsVersionRelationGroupDos;
        }

        List<IcsVersionRelationGroupDo> relationGroupDos = IcsVersionRelationGroupDaoHandler.getInstance().get(ICS_VERSION_RELATION_GROUP_MAPPER, docId);
        if (CollectionUtils.isNotEmpty(relationGroupDos)) {
            icsVersionRelationGroupDos.addAll(relationGroupDos);
        }

        // An empty result is logged at info level. Either way, the same non-null list is returned.
        if (CollectionUtils.isEmpty(icsVersionRelationGroupDos)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "get VersionRelationGroup list failed, docId{0}", docId);
            return icsVersionRelationGroupDos;
        }

        return icsVersionRelationGroupDos;
    }

    @Override
    public List<IcsVersionRelationGroupDo> getListByProjectIdAndLang(String projectId, String language) {
        return null;
    }

    @Override
    public Set<String> getAllDocId() {
        Set<String> docidSet = new HashSet<>();
        // Collecting into a HashSet drops duplicate docIds, and the order of the DAO result is not
        // kept.
        docidSet.addAll(IcsVersionRelationGroupDaoHandler.getInstance().getAllDocId(ICS_VERSION_RELATION_GROUP_MAPPER));
        return docidSet;
    }

    @Override
    public void delVersionRelationPool(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "delVersionRelationPool, docId: " + docId);
        // Only null is rejected here. An empty string is still passed to delPool.
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return;
        }

        IcsRelationDocIdPoolServiceHandler.getInstance().delPool(docId);
    }

    @Override
    public List<String> getMainDocIdList(String docId) {
        List<String> docIdList = new ArrayList<>();
        // docId is not checked before the query. A null or empty set from the DAO becomes an empty
        // list because of the isNotEmpty guard.
        Set<String> set = IcsVersionRelationGroupDaoHandler.getInstance().getMainDocIdList(ICS_VERSION_RELATION_GROUP_MAPPER, docId);
        if (CollectionUtils.isNotEmpty(set)) {
            docIdList.addAll(set);
        }
        return docIdList;
    }

    @Override
    public List<String> getDocIdByProjectidAndVer(String relationProjectid, String version, String language) {
        List<String> docIdList = new ArrayList<>();
        // If any of the three arguments is null, empty or whitespace, the result is empty with no
        // query. For example, version "" returns [] even when the project id and language are set.
        if (StringUtils.isAnyBlank(version,relationProjectid,language)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getDocIdByProjectidAndVer , version or relationProjectid  or language is empty");
            return docIdList;
        }

        docIdList.addAll(IcsVersionRelationGroupDaoHandler.getInstance().getByDocIdProjectidAndVer(ICS_VERSION_RELATION_GROUP_MAPPER, relationProjectid, version, language));

        return docIdList;
    }
}
