/*
 * Service for the pid rows of each document, backed by IcsPidDaoHandler and the shared
 * IcsPidMapper. get and getOne read the per-docId pool, which createPool fills from the DAO. The
 * meta-name, meta-value, paging and docId-list queries go straight to the DAO.
 * getPidWithVersionRelation chains IcsVersionRelationPoolServiceHandler,
 * IcsContentPoolServiceHandler and getOne to find a pid in the matching related document.
 */
package com.huawei.support.icscbb.hwics.common.icspid.service.impl;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dao.IcsPidDaoHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.mapper.IcsPidMapper;
import com.huawei.support.icscbb.hwics.common.icspid.service.IcsPidService;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.pool.BasePool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Singleton that caches each docId's pid list in BasePool. Reads go through the pool. Writes go
 * to the DAO, and add, del and delAll evict the cached entries they may change.
 */
public class IcsPidPoolServiceHandler extends BasePool<List<IcsPidDo>> implements IcsPidService {
    /**
     * Obtained once when the class initializes and passed to every DAO call below.
     */
    private static final IcsPidMapper ICS_PID_MAPPER = DbMapperUtils.getMapper(IcsPidMapper.class);
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsPidPoolServiceHandler.class);
    /**
     * MIN_INDEX is the page length used when getAll receives an unusable len, and MAX_INDEX is the
     * largest len accepted as given.
     */
    private static final int MIN_INDEX = 10;
    private static final int MAX_INDEX = 100;

    /**
     * Private so the only instance is the one held by IcsPidPoolServiceImplHandlerHolder.
     */
    private IcsPidPoolServiceHandler() {

    }

    /**
     * get Singleton Instance
     *
     * @return IcsPidPoolServiceHandler
     */
    public static IcsPidPoolServiceHandler getInstance() {
        // The holder class is initialized by the JVM on first access, so the instance is created
        // lazily and only once.
        return IcsPidPoolServiceImplHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String key) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "get, key: " + key);
        List<IcsPidDo> icsPidList = new ArrayList<>();
        if (key == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "key is null.");
        } else {
            icsPidList.addAll(IcsPidDaoHandler.getInstance().get(ICS_PID_MAPPER, key));
        }
        if (icsPidList != null) {
            super.addPool(key, icsPidList);
            super.checkPool(POOL_MAX);
        }
    }

    @Override
    public List<IcsPidDo> getPool(String key) {
        // Replaces a null pool entry with a new empty list, so callers such as getOne can copy or
        // iterate the result without a null check.
        List<IcsPidDo> icsPidList = super.getPool(key);
        if (icsPidList != null) {
            return icsPidList;
        }
        return new ArrayList<>(0);
    }

    @Override
    public void createTb() {
        IcsPidDaoHandler.getInstance().createTb(ICS_PID_MAPPER);
    }

    @Override
    public List<IcsPidDo> create(IcsBaseDo icsBaseDo) {
        return IcsPidDaoHandler.getInstance().create(icsBaseDo);
    }

    @Override
    public boolean add(List<IcsPidDo> icsPidList) {
        // Clears every cached docId, not just those in icsPidList, and does so whatever the DAO
        // result was.
        boolean result = IcsPidDaoHandler.getInstance().add(ICS_PID_MAPPER, icsPidList);
        objectMap.clear();
        return result;
    }

    @Override
    public boolean del(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "del, docId: " + docId);
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return false;
        }
        // Evicted after the database delete so the next read reloads from the table.
        boolean result = IcsPidDaoHandler.getInstance().del(ICS_PID_MAPPER, docId);
        super.delPool(docId);
        return result;
    }

    @Override
    public boolean delAll() {
        // Like add, empties the whole pool whether or not the delete succeeded.
        boolean result = IcsPidDaoHandler.getInstance().delAll(ICS_PID_MAPPER);
        objectMap.clear();
        return result;
    }

    @Override
    public List<IcsPidDo> get(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "get, docId: " + docId);
        if (docId == null) {
            // A null docId returns null rather than an empty list. The meta queries check docId
            // first, so their addAll never receives this null.
            return null;
        }
        return getPool(docId);
    }

    @Override
    public IcsPidDo getOne(String docId, String pidId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getOne, docId: " + docId + " pidId:" + pidId);
        if (docId == null || pidId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId or pidId is null.");
            return null;
        }
        // Iterates a copy of the cached list. The first pid with an equal pidId wins, and null is
        // returned when none matches.
        List<IcsPidDo> list = new ArrayList<>(getPool(docId));
        for (IcsPidDo icsPidDo : list) {
            if (pidId.equals(icsPidDo.getPidId())) {
                return icsPidDo;
            }
        }
        return null;
    }

    @Override
    public List<IcsPidDo> getbyMetaName(String docId, String metaName) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getbyMetaName, docId: " + docId + " metaName:" + metaName);
        List<IcsPidDo> list = new ArrayList<>();
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return null;
        }
        // A null metaName falls back to all cached pids of the document. Otherwise the filter runs
        // in the database.
        if (metaName == null) {
            list.addAll(get(docId));
        } else {
            list.addAll(IcsPidDaoHandler.getInstance().getbyMetaName(ICS_PID_MAPPER, docId, metaName));
        }
        return list;
    }

    @Override
    public List<IcsPidDo> getbyMetaValue(String docId, String metaValue) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getbyMetaValue, docId: " + docId + " metaValue:" + metaValue);
        List<IcsPidDo> list = new ArrayList<>();
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return null;
        }
        // A null metaValue returns all cached pids of the document, the same fallback as
        // getbyMetaName.
        if (metaValue == null) {
            list.addAll(get(docId));
        } else {
            list.addAll(IcsPidDaoHandler.getInstance().getbyMetaValue(ICS_PID_MAPPER, docId, metaValue));
        }
        return list;
    }

    @Override
    public List<IcsPidDo> getAll(String docId, int start, int len) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAll, start: " + start + " len:" + len);
        // Example: start -5 becomes 0. len 0 or -3 becomes 10, len 50 stays 50, len 100 stays 100,
        // and len 150 becomes 10, not 100.
        int myStart = Math.max(start, 0);
        int myLen = len <= 0 ? MIN_INDEX : len;
        myLen = myLen > MAX_INDEX ? MIN_INDEX : myLen;
        return IcsPidDaoHandler.getInstance().getAll(ICS_PID_MAPPER, docId, myStart, myLen);
    }

    @Override
    public Set<String> getAllDocId() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAllDocId");
        return IcsPidDaoHandler.getInstance().getAllDocId(ICS_PID_MAPPER);
    }

    @Override
    public IcsPidDo getPidWithVersionRelation(String docId, String pidId, String integrationId, String projectId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetPidWithVersionRelation, docId:{0}, pidId:{1}", new Object[] {docId, pidId});
        // isAnyBlank rejects null, empty and whitespace-only values for all four arguments.
        if (StringUtils.isAnyBlank(pidId, docId, integrationId, projectId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId, pidId, integrationId or projectId is null.");
            return null;
        }

        Optional<IcsContentDo> icsContentDoOptional = getIcsContentDoByIntegrationId(docId, integrationId, projectId);
        if (!icsContentDoOptional.isPresent()) {
            return null;
        }
        // The pid is looked up in the matched related document's docId, not in the docId passed
        // in.
        return getOne(icsContentDoOptional.get().getDocId(), pidId);
    }

    @Override
    public Optional<IcsContentDo> getIcsContentDoByIntegrationId(String docId, String integrationId, String projectId) {
        if (StringUtils.isAnyBlank(docId, integrationId, projectId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "GetIcsContentDoByIntegrationId, DocId, integrationId or projectId is null.");
            return Optional.empty();
        }

        // integrationId is parsed as a JSON object whose productid and productversionid entries
        // are compared below, for example {"productid":"p1","productversionid":"v1"}.
        List<String> docIdList = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId);
        Map<String, Object> stringObjectMap = JsonUtils.stringToMap(integrationId);
        List<IcsContentDo> icsContentDoList = new ArrayList<>();
        for (String childDocId : docIdList) {
            IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(childDocId);
            if (Objects.isNull(icsContentDo)) {
                continue;
            }
            // Strings.CS.equals is case-sensitive and treats two nulls as equal. A content with a
            // null productid therefore matches an integrationId that has no productid entry.
            if (!Strings.CS.equals(icsContentDo.getProductid(), (String) stringObjectMap.get("productid")) ||
                    !Strings.CS.equals(icsContentDo.getProductversionid(), (String) stringObjectMap.get("productversionid")) ||
                    !Strings.CS.equals(icsContentDo.getProjectid(), projectId)) {
                continue;
            }
            icsContentDoList.add(icsContentDo);
        }

        if (CollectionUtils.isEmpty(icsContentDoList)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Not find doc intergrationId-[{0}].", new Object[] {integrationId});
            return Optional.empty();
        }
        // Ascending order by issueDate string comparison puts the smallest issueDate first.
        // List.sort is stable, so ties keep the order of the relation list.
        icsContentDoList.sort((o1, o2) -> Strings.CS.compare(o1.getIssueDate(), o2.getIssueDate()));
        return Optional.of(icsContentDoList.get(0));
    }

    /**
     * Holder that owns the singleton instance.
     */
    private static class IcsPidPoolServiceImplHandlerHolder {
        private static final IcsPidPoolServiceHandler INSTANCE = new IcsPidPoolServiceHandler();
    }
}
