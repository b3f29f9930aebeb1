/*
 * Caches the navigation tree string in a singleton pool, keyed by document id and docnav id.
 * getNaviTree parses a docnav XML stream once and uses the result to fill this cache plus the pid
 * and path caches, so later lookups in any of the three avoid another parse. Reads go through
 * getPool, which returns null when nothing is cached.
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

/**
 * @Description: 按文档缓存解析后的目录树
 */
public class IcsDocnavTreeDaoHandler extends BasePool<Map<String,String>> {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsDocnavTreeDaoHandler.class);

    private IcsDocnavTreeDaoHandler() {
    }

    public static IcsDocnavTreeDaoHandler getInstance() {
        return IcsDocnavTreeDaoHandlerHolder.INSTANCE;
    }

    @Override
    protected void createPool(String docId) {
    }

    public void addPool(String docId,String docnavId,String naviTree){
        CodeCCUtils.INSTANCE.debugLog(LOG,  "AddPool");
        // The inner map is created and checkPool(5) is called only when a document gets its first
        // docnav entry. A repeated docnav id overwrites the stored tree.
        Map<String,String> naviTreePoolMap = super.getPool(docId);
        if(naviTreePoolMap==null){
            naviTreePoolMap = new LinkedHashMap<>();
            super.addPool(docId,naviTreePoolMap);
            super.checkPool(5);
        }
        naviTreePoolMap.put(docnavId,naviTree);
    }

    public Map<String,String> delPool(String docId){
        CodeCCUtils.INSTANCE.debugLog(LOG,  "DelPool");
        return super.delPool(docId);
    }

    /**
     * Unlike the path cache, a miss here yields null rather than an empty value, both for an
     * uncached document and for an uncached docnav id.
     */
    public String getPool(String docId,String docnavId){
        Map<String,String> naviTreePoolMap = super.getPool(docId);
        String result = null;
        if(naviTreePoolMap!=null){
            result=  naviTreePoolMap.get(docnavId);
        }
        return result;
    }



    /**
     * The stream is not closed here.
     */
    public String getNaviTree(InputStream is, IcsDocnavDo icsDocnavDo) {
        // This empty string is returned unchanged when parsing fails. Nothing is cached in that
        // case, because every addPool call comes after the parse.
        String naviTree ="";
        List<IcsDocnavTreeDto> navPidList = new ArrayList<>();
        List<IcsDocnavPathDto> naviPathList = new ArrayList<>();
        try {
            SaxIcsDocnavTree saxParser = new SaxIcsDocnavTree(icsDocnavDo, (IcsDocnavBusinessService) SpringContextUtil
                .getBean("icsDocnavBusinessService"));
            SAXParserUtils.parseXml(is, saxParser);
            naviTree = saxParser.getNaviTree();
            saxParser.getNavPidList(navPidList);
            saxParser.getNaviPathList(naviPathList);
            // The tree, pid and path caches are filled in that order, for the same document and
            // docnav id, from the one parse.
            addPool(icsDocnavDo.getDocId(),icsDocnavDo.getDocnavId(),naviTree);
            IcsDocnavPidDaoHandler.getInstance().addPool(icsDocnavDo.getDocId(),icsDocnavDo.getDocnavId(),navPidList);
            IcsDocnavPathDaoHandler.getInstance().addPool(icsDocnavDo.getDocId(),icsDocnavDo.getDocnavId(),naviPathList);
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,  "Create  SAXException", e);
        }
        return naviTree;
    }

    private static class IcsDocnavTreeDaoHandlerHolder {
        private static final IcsDocnavTreeDaoHandler INSTANCE = new IcsDocnavTreeDaoHandler();
    }
}
