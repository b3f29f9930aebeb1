/*
 * Caches the flat list of navigation tree nodes in a singleton pool, keyed by document id and
 * docnav id, and answers prefix queries on their navigation item paths. getPool filters nodes that
 * are already cached. getNaviPid parses a docnav XML stream, fills this cache along with the tree
 * and path caches, and returns only the matching nodes. Both methods keep the nodes whose item
 * path starts with the given path, so an empty path matches every node.
 */
package com.huawei.support.icslite.business.docnav.dao;

import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavPathDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.parse.SaxIcsDocnavTree;
import com.huawei.support.icslite.business.docnav.service.IcsDocnavBusinessService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class IcsDocnavPidDaoHandler  extends BasePool<Map<String, List<IcsDocnavTreeDto>>> {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsDocnavPidDaoHandler.class);

    private IcsDocnavPidDaoHandler() {
    }

    public static IcsDocnavPidDaoHandler getInstance() {
        return IcsDocnavPidDaoHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String docId) {
    }

    public void addPool(String docId,String docnavId,List<IcsDocnavTreeDto> naviTree){
        CodeCCUtils.INSTANCE.debugLog(LOG,  "AddPool");
        Map<String, List<IcsDocnavTreeDto>> naviTreePoolMap = super.getPool(docId);
        // As in the other pools, the inner map is created and checkPool(5) is called only on a
        // document's first docnav entry.
        if (naviTreePoolMap == null) {
            naviTreePoolMap = new LinkedHashMap<>();
            super.addPool(docId, naviTreePoolMap);
            super.checkPool(5);
        }
        naviTreePoolMap.put(docnavId,naviTree);
    }

    public Map<String,List<IcsDocnavTreeDto>> delPool(String docId){
        CodeCCUtils.INSTANCE.debugLog(LOG,  "DelPool");
        return super.delPool(docId);
    }

    /**
     * Adds matches to the caller's list instead of returning a new one. The list is left untouched
     * when the document or the docnav is not cached, so the list alone does not tell a cache miss
     * from a cached docnav with no matches.
     */
    public void  getPool(String docId,String docnavId,String navitemPath,
        List<IcsDocnavTreeDto> docnavPidList){
        Map<String, List<IcsDocnavTreeDto>> navPidPoolMap = super.getPool(docId);
        if(navPidPoolMap==null){
            return;
        }
        List<IcsDocnavTreeDto> naviTreePidPool = navPidPoolMap.get(docnavId);
        if (naviTreePidPool==null){
            return;
        }
        for (IcsDocnavTreeDto icsDocnavTreeDto : naviTreePidPool) {
            // This is a plain string prefix test, so a path of "1.2" also matches "1.20".
            // navitemPath must be non-null.
            if (icsDocnavTreeDto.getNavItemPath().startsWith(navitemPath)) {
                docnavPidList.add(icsDocnavTreeDto);
            }
        }
    }

    /**
     * The stream is read here but not closed.
     */
    public List<IcsDocnavTreeDto> getNaviPid(InputStream is, IcsDocnavDo icsDocnavDo, String navitemPath) {
        List<IcsDocnavTreeDto> docnavPidList = new ArrayList<>();
        List<IcsDocnavTreeDto> resultdocnavPidList = new ArrayList<>();
        List<IcsDocnavPathDto> naviPathList = new ArrayList<>();
        try {
            SaxIcsDocnavTree saxParser = new SaxIcsDocnavTree(icsDocnavDo, (IcsDocnavBusinessService) SpringContextUtil
                .getBean("icsDocnavBusinessService"));
            SAXParserUtils.parseXml(is, saxParser);
            String naviTree = saxParser.getNaviTree();
            saxParser.getNavPidList(docnavPidList);
            saxParser.getNaviPathList(naviPathList);
            // The full node list is cached, while only the filtered subset is returned to the
            // caller.
            for (IcsDocnavTreeDto icsDocnavTreeDto : docnavPidList) {
                if (icsDocnavTreeDto.getNavItemPath().startsWith(navitemPath)) {
                    resultdocnavPidList.add(icsDocnavTreeDto);
                }
            }
            // The three caches are written only after a successful parse. On a SAXException none
            // of them is updated and an empty list is returned.
            IcsDocnavTreeDaoHandler.getInstance().addPool(icsDocnavDo.getDocId(), icsDocnavDo.getDocnavId(), naviTree);
            IcsDocnavPathDaoHandler.getInstance().addPool(icsDocnavDo.getDocId(), icsDocnavDo.getDocnavId(), naviPathList);
            addPool(icsDocnavDo.getDocId(), icsDocnavDo.getDocnavId(), docnavPidList);
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,  "Create  SAXException", e);
        }
        return resultdocnavPidList;
    }

    private static class IcsDocnavPidDaoHandlerHolder {
        private static final IcsDocnavPidDaoHandler INSTANCE = new IcsDocnavPidDaoHandler();
    }



}
