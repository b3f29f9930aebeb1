/*
 * Answers navigation lookups for one document id: pid records, navigation trees and their pids,
 * docnav records and filter meta values, mostly by delegating to pool service handlers and DAO
 * handlers. One shared instance is handed out by getInstance through a nested holder class. Tree
 * and pid reads check the tree pool first; on a miss they fetch the docnav record and open its
 * navigation file through ZipFilePool, passing the stream to the matching DAO handler.
 * delTreeAndPidPool clears the path, pid and tree pools of a document. Most public methods log
 * their arguments and return null, an empty result or nothing when a required id is null.
 */
package com.huawei.support.icslite.business.docnav.serviceimpl;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.TypeReference;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.service.impl.IcsDocnavPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icspid.dto.IcsPidDo;
import com.huawei.support.icscbb.hwics.common.icspid.service.impl.IcsPidPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl.IcsVersionRelationPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.meta.dto.IcsMetaValueDo;
import com.huawei.support.icscbb.hwics.common.meta.service.impl.IcsMetaValuePoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docnav.dao.IcsDocnavPathDaoHandler;
import com.huawei.support.icslite.business.docnav.dao.IcsDocnavPidDaoHandler;
import com.huawei.support.icslite.business.docnav.dao.IcsDocnavTreeDaoHandler;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavPathDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.dto.mapper.IcsDocnavConverter;
import com.huawei.support.icslite.business.docnav.service.IcsDocnavBusinessService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;

/**
 * docnav对外接口实现
 *
 */
public class IcsDocnavBusinessServiceHandler implements IcsDocnavBusinessService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsDocnavBusinessServiceHandler.class);
    /**
     * The TypeReference keeps the generic type at runtime, so fastjson parses metavalueidlist into
     * a LinkedHashMap whose iteration follows the key order of the JSON text, which fixes the
     * order of the meta value list built from it.
     */
    private static final TypeReference<LinkedHashMap<String, String>> LINKED_HASHMAP_REFERENCE = new TypeReference<LinkedHashMap<String, String>>() {
    };

    /**
     * Private so that the holder's single instance is the only one created.
     */
    private IcsDocnavBusinessServiceHandler() {

    }

    /**
     * The holder class is initialized on the first call and JVM class initialization runs once, so
     * every call returns the same object without explicit locking.
     */
    public static IcsDocnavBusinessServiceHandler getInstance() {
        return IcsDocnavBusinessServiceHandlerHolder.INSTANCE;
    }

    @Override
    public IcsPidDo getPid(String docId, String pidId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetPidOne, docId:{0}, pidId:{1}", docId, pidId);
        // Only null is rejected; empty strings are passed on to the pid pool.
        if (docId == null || pidId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or pidId is null.");
            return null;
        }
        return IcsPidPoolServiceHandler.getInstance().getOne(docId, pidId);
    }

    @Override
    public IcsPidDo getPidWithVersionRelation(String docId, String pidId, String intergrationId,
            String projectId) {
        // No argument checks here, unlike getPid; all four values go to the pool handler as given.
        return IcsPidPoolServiceHandler.getInstance()
                .getPidWithVersionRelation(docId, pidId, intergrationId, projectId);
    }

    @Override
    public List<IcsPidDo> getPidByMetaName(String docId, String metaName) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetPidByMetaName, DocId: {0}, metaName:{1}", docId, metaName);
        // isBlank rejects null, empty and whitespace-only ids; metaName itself is not checked.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return Collections.emptyList();
        }
        return IcsPidPoolServiceHandler.getInstance().getbyMetaName(docId, metaName);
    }

    @Override
    public List<IcsPidDo> getPidByMetaValue(String docId, String metaValue) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetPidByMetaValue, DocId: {0}, metaValue:{1}", docId, metaValue);
        if (docId == null || metaValue == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or MetaValue is null.");
            return Collections.emptyList();
        }
        return IcsPidPoolServiceHandler.getInstance().getbyMetaValue(docId, metaValue);
    }

    @Override
    public List<IcsPidDo> getPidByMetaValueWithVersionRelation(String docId, String metaValue) {
        // Created before the null check, so bad input returns this empty mutable list rather than
        // Collections.emptyList as the sibling methods do.
        List<IcsPidDo> icsPidList = new ArrayList<>();
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetPidByMetaValueWithVersionRelation, docId: {0}, metaValue:{1}", docId,
                metaValue);
        if (docId == null || metaValue == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or metaValue is null.");
            return icsPidList;
        }
        // Each related document is queried with the same metaValue and the results are
        // concatenated in relation-list order; the same pid found in several documents is not
        // merged.
        List<String> docIdList = IcsVersionRelationPoolServiceHandler.getInstance().getRelationDocIcList(docId);
        for (String childDocId : docIdList) {
            icsPidList.addAll(IcsPidPoolServiceHandler.getInstance().getbyMetaValue(childDocId, metaValue));
        }
        return icsPidList;
    }

    @Override
    public void delTreeAndPidPool(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "DelTreeAndPidPool, docId: {0}", docId);
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return;
        }
        // Path, pid and tree pools are cleared one after another for the same docId.
        IcsDocnavPathDaoHandler.getInstance().delPool(docId);
        IcsDocnavPidDaoHandler.getInstance().delPool(docId);
        IcsDocnavTreeDaoHandler.getInstance().delPool(docId);
    }

    @Override
    public Map<String, String> getTreeAndPid(String docId, String docnavId) {
        // LinkedHashMap keeps treeResult ahead of pidSet when the map is iterated or serialized.
        Map<String, String> naviTreeMap = new LinkedHashMap<String, String>();
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetTreeAndPid, docId:{0}, docNavId:{1}", docId, docnavId);
        if (docId == null || docnavId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or docNavId is null.");
            return naviTreeMap;
        }
        // Each of these two calls does its own pool lookup and, on a miss, reads the navigation
        // file again.
        naviTreeMap.put("treeResult", getNaviTree(docId, docnavId));
        // Pids are turned into a JSON string so the map holds only String values; an empty pid
        // list becomes "[]". The null path becomes an empty path inside getNaviPid.
        naviTreeMap.put("pidSet", JSON.toJSONString(getNaviPid(docId, docnavId, null)));
        return naviTreeMap;
    }

    @Override
    public String getNaviTree(String docId, String docnavId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetNaviTree, docId:{0}, docNavId:{1}", docId, docnavId);
        if (docId == null || docnavId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or docNavId is null.");
            return null;
        }
        String naviTree = null;
        // A pooled tree is returned as is, without reading the docnav record.
        String naviTreePool = IcsDocnavTreeDaoHandler.getInstance().getPool(docId, docnavId);
        if (naviTreePool != null) {
            naviTree = naviTreePool;
        }
        else {
            IcsDocnavDo icsDocnavDo = getbyDocNavId(docId, docnavId);
            if (icsDocnavDo == null) {
                // A missing docnav record yields an empty string, while null ids yield null; a
                // null stream or an IOException also leaves null.
                return "";
            }
            // try-with-resources closes the stream once the DAO handler has read it, including
            // when it throws.
            try (InputStream is = ZipFilePool.getInputStream(icsDocnavDo.getPath(), icsDocnavDo.getDocnavPath())) {
                if (is != null) {
                    naviTree = IcsDocnavTreeDaoHandler.getInstance().getNaviTree(is, icsDocnavDo);
                }
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFile getInputStream error", e);
            }
        }
        return naviTree;
    }

    @Override
    public List<IcsDocnavTreeDto> getNaviPid(String docId, String docnavId, String navitemPath) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetNaviPid. docId:{0}, docNavId:{1}, navItemPath:{2}", docId, docnavId,
                navitemPath);
        List<IcsDocnavTreeDto> naviTreePid = new ArrayList<>();
        if (docId == null || docnavId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId or docNavId is null.");
            return naviTreePid;
        }
        // A null path is replaced by an empty one so neither DAO handler receives null.
        String newNavitemPath = navitemPath;
        if (newNavitemPath == null) {
            newNavitemPath = "";
        }
        // The tree pool, not the pid pool, decides which branch runs; on a hit the pid DAO fills
        // naviTreePid, which is passed in as an output list.
        String naviTreePool = IcsDocnavTreeDaoHandler.getInstance().getPool(docId, docnavId);
        if (naviTreePool != null) {
            IcsDocnavPidDaoHandler.getInstance().getPool(docId, docnavId, newNavitemPath, naviTreePid);
        }
        else {
            IcsDocnavDo icsDocnavDo = getbyDocNavId(docId, docnavId);
            if (icsDocnavDo == null) {
                return naviTreePid;
            }
            // Same read path as getNaviTree: the docnav record's path and docnav path select the
            // stream, and the stream is closed after use.
            try (InputStream is = ZipFilePool.getInputStream(icsDocnavDo.getPath(), icsDocnavDo.getDocnavPath())) {
                if (is != null) {
                    naviTreePid.addAll(IcsDocnavPidDaoHandler.getInstance().getNaviPid(is, icsDocnavDo, newNavitemPath));
                }
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFile getInputStream error", e);
            }
        }
        return naviTreePid;
    }

    /**
     * Not part of the interface and does no null checks; arguments go straight to the path DAO
     * handler.
     */
    public List<IcsDocnavPathDto> getDocNavPaths(String docId, String docNavId) {
        return IcsDocnavPathDaoHandler.getInstance().getDocNavPaths(docId, docNavId);
    }

    @Override
    public IcsDocnavDo getbyDocNavId(String docId, String docnavId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetByDocNavId, docId:{0}, docnavId:{1}", docId, docnavId);
        // Only docId is checked; a null docnavId is passed to the pool handler.
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return null;
        }
        return IcsDocnavPoolServiceHandler.getInstance().getByDocNavId(docId, docnavId);
    }

    @Override
    public List<IcsMetaValueDo> getMetaValueIdList(String docId, String docnavId, String metaNameId) {
        // The filter is read as a JSON array of objects, each with a metanameid and a
        // metavalueidlist that is parsed as a JSON object mapping value id to value text; a blank
        // filter returns empty without the meta value pool fallback.
        String filterJson = IcsDocnavPoolServiceHandler.getInstance().getFilterByDocNaviId(docId, docnavId);
        if (StringUtils.isBlank(filterJson)) {
            return Collections.emptyList();
        }
        JSONArray jsonArray = JSON.parseArray(filterJson);
        if (jsonArray == null) {
            return Collections.emptyList();
        }
        int size = jsonArray.size();
        String metaValueIdList = "";
        // The first entry whose metanameid equals metaNameId wins; with no match metaValueIdList
        // stays an empty string.
        for (int num = 0; num < size; num++) {
            JSONObject jsonObject = jsonArray.getJSONObject(num);
            String id = jsonObject.getString("metanameid");
            if (StringUtils.equals(id, metaNameId)) {
                metaValueIdList = jsonObject.getString("metavalueidlist");
                break;
            }
        }
        // An empty or absent value list parses to no map, and the Optional substitutes an empty
        // one so the checks below need no null test.
        LinkedHashMap<String, String> jsonMap = Optional
                .ofNullable(JSON.parseObject(metaValueIdList, LINKED_HASHMAP_REFERENCE)).orElse(new LinkedHashMap<>());
        // With no listed values and a non-blank metaNameId, all values of that meta name come from
        // the meta value pool instead; with a blank metaNameId the loop below yields an empty
        // list.
        if (MapUtils.isEmpty(jsonMap) && StringUtils.isNotBlank(metaNameId)) {
            return IcsMetaValuePoolServiceHandler.getInstance().getByMetaNameId(docId, metaNameId);
        }
        // Example: metavalueidlist {"v1":"A","v2":"B"} for metaNameId m1 yields two items, (m1,
        // v1, A) then (m1, v2, B), in the key order of the JSON text.
        List<IcsMetaValueDo> icsMetaValueDtoList = new ArrayList<>();
        for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
            IcsMetaValueDo icsMetaValueDto = new IcsMetaValueDo();
            icsMetaValueDto.setMetaNameId(metaNameId);
            icsMetaValueDto.setMetaValueId(entry.getKey());
            icsMetaValueDto.setMetaValue(entry.getValue());
            icsMetaValueDtoList.add(icsMetaValueDto);
        }
        return icsMetaValueDtoList;
    }

    @Override
    public List<IcsDocnavDto> getDocnavDoList(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "GetDocnavDoList, docId:{0} ", docId);
        List<IcsDocnavDto> icsDocnavDos = new ArrayList<>();
        // isEmpty rejects null and "" but lets whitespace-only ids through, unlike the isBlank
        // check in getPidByMetaName.
        if (StringUtils.isEmpty(docId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "DocId is null.");
            return icsDocnavDos;
        }
        // The pool's docnav records for the document are converted to DTOs by the mapper.
        return IcsDocnavConverter.INSTANCE.domainDtos(IcsDocnavPoolServiceHandler.getInstance().get(docId));
    }

    /**
     * Holds the single instance so it is created only when getInstance first touches this class.
     */
    private static class IcsDocnavBusinessServiceHandlerHolder {
        private static final IcsDocnavBusinessServiceHandler INSTANCE = new IcsDocnavBusinessServiceHandler();
    }
}
