/*
 * Caches parsed navigation paths in a singleton pool, keyed first by document id and then by
 * docnav id. getDocNavPaths serves paths from this cache. On a miss it reads the docnav XML from
 * its zip, parses it with the SAX navigation parser, stores the paths here and stores the pid list
 * in the pid cache. The tree and pid handlers in this package also fill this pool when they parse
 * the same XML, so a parse by either of them warms this cache too.
 */
package com.huawei.support.icslite.business.docnav.dao;

import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.service.impl.IcsDocnavPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.BasePool;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavPathDto;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavTreeDto;
import com.huawei.support.icslite.business.docnav.parse.SaxIcsDocnavTree;
import com.huawei.support.icslite.business.docnav.service.IcsDocnavBusinessService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.xml.sax.SAXException;

public class IcsDocnavPathDaoHandler extends BasePool<Map<String, List<IcsDocnavPathDto>>> {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsDocnavPathDaoHandler.class);

    private IcsDocnavPathDaoHandler() {
    }

    /**
     * Returns the singleton held by the nested holder class, which is created on the first call.
     */
    public static IcsDocnavPathDaoHandler getInstance() {
        return IcsDocnavPathDaoHandlerHolder.INSTANCE;
    }

    /**
     * Left empty because entries are created on demand by addPool.
     */
    @Override
    protected void createPool(String docId) {
    }

    public void addPool(String docId,String docnavId,List<IcsDocnavPathDto> docnavPathList){
        CodeCCUtils.INSTANCE.debugLog(LOG,  "AddPool");
        Map<String, List<IcsDocnavPathDto>> naviTreePoolMap = super.getPool(docId);
        // A document's inner map is created and registered only on its first docnav entry, and
        // checkPool(5) runs only at that moment. Later adds for the same document put into the
        // existing map, replacing any earlier list for the same docnav id.
        if (naviTreePoolMap == null) {
            naviTreePoolMap = new LinkedHashMap<>();
            super.addPool(docId, naviTreePoolMap);
            super.checkPool(5);
        }
        naviTreePoolMap.put(docnavId,docnavPathList);
    }

    public Map<String,List<IcsDocnavPathDto>> delPool(String docId){
        CodeCCUtils.INSTANCE.debugLog(LOG,  "DelPool");
        return super.delPool(docId);
    }

    public List<IcsDocnavPathDto> getPool(String docId,String docnavId){
        Map<String, List<IcsDocnavPathDto>> naviTreePoolMap = super.getPool(docId);
        // Returns an empty list when the document has no cache entry, but null when the document
        // is cached without this docnav id.
        if(naviTreePoolMap!=null){
            return naviTreePoolMap.get(docnavId);
        }
        return new ArrayList<>();
    }

    public  List<IcsDocnavPathDto> getDocNavPaths(String docId,String docNavId){
        List<IcsDocnavPathDto> docNavPathDtoList = this.getPool(docId,docNavId);
        // The isNotEmpty check covers both null and empty results. An empty cached list counts as
        // a miss, so a docnav that parsed to no paths is parsed again on every call.
        if (CollectionUtils.isNotEmpty(docNavPathDtoList)) {
            return docNavPathDtoList;
        }
        docNavPathDtoList = new ArrayList<>();
        IcsDocnavDo icsDocnavDo = IcsDocnavPoolServiceHandler.getInstance().getByDocNavId(docId, docNavId);
        if(icsDocnavDo==null){
            return docNavPathDtoList;
        }
        try {
            try(InputStream is = ZipFilePool.getInputStream(icsDocnavDo.getPath(), icsDocnavDo.getDocnavPath())) {
                // A missing zip entry is logged and an empty list is returned, with nothing
                // cached.
                if(is==null){
                    CodeCCUtils.INSTANCE.errorLog(LOG,  "IcsDocnavPathDaoHandler getDocNavPaths zipFile getInputStream is null.");
                    return docNavPathDtoList;
                }
                SaxIcsDocnavTree saxParser = new SaxIcsDocnavTree(icsDocnavDo, (IcsDocnavBusinessService) SpringContextUtil
                    .getBean("icsDocnavBusinessService"));
                SAXParserUtils.parseXml(is, saxParser);
                saxParser.getNaviPathList(docNavPathDtoList);
                // The paths are cached before the pid list is built. On a parse or read failure
                // the error is logged and the list is returned as far as it was filled, possibly
                // empty.
                addPool(docId, docNavId, docNavPathDtoList);
                List<IcsDocnavTreeDto> docnavPidList = new ArrayList<>();
                saxParser.getNavPidList(docnavPidList);
                IcsDocnavPidDaoHandler.getInstance().addPool(icsDocnavDo.getDocId(), icsDocnavDo.getDocnavId(),
                    docnavPidList);
            }
        } catch (IOException | SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "IcsDocnavPathDaoHandler getDocNavPaths error.", e);
        }

        return docNavPathDtoList;
    }

    private static class IcsDocnavPathDaoHandlerHolder {
        private static final IcsDocnavPathDaoHandler INSTANCE = new IcsDocnavPathDaoHandler();
    }
}
