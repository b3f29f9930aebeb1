/*
 * Spring service that builds navigation records from a package archive, then reads and writes them
 * through IcsDocnavDao on every call with no caching. create probes numbered navigation XML
 * entries under the package path via ZipFilePool. It parses each entry it finds through the DAO,
 * collects the results, and passes the ids already seen into each later parse. Lookups by docnav
 * id load all rows for the docId and return the first match, and the two filter getters return one
 * field of that row.
 */
package com.huawei.support.icscbb.hwics.common.docnav.service.impl;

import com.huawei.support.icscbb.hwics.common.docnav.constant.IcsDocnavConstants;
import com.huawei.support.icscbb.hwics.common.docnav.dao.IcsDocnavDao;
import com.huawei.support.icscbb.hwics.common.docnav.dto.IcsDocnavDo;
import com.huawei.support.icscbb.hwics.common.docnav.service.IcsDocnavService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.service.IcsBaseService;
import com.huawei.support.icscbb.util.pool.ZipFilePool;

import jakarta.annotation.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * 描述: doNav类service实现类.
 *
 */
@Service("icsDocnavServiceImpl")
@ComponentScan(basePackages = "com.huawei.support.hwics")
public class IcsDocnavServiceImpl implements IcsDocnavService, IcsDocnavConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsDocnavServiceImpl.class);

    /**
     * Injected by Spring. Every read and write goes through it, and this class keeps no cache.
     */
    @Resource
    private IcsDocnavDao icsDocnavDao;

    @Override
    public void createTb() {
        this.icsDocnavDao.createTb();
    }

    @Override
    public List<IcsDocnavDo> create(IcsBaseDo icsBaseDo) {
        List<IcsDocnavDo> icsDocnavList = new ArrayList<>();
        List<String> docnaviIdList = new LinkedList<>();

        // Each index from 0 to LIB_DOCNAV_MAX - 1 is probed. Missing entries give null and are
        // skipped, so gaps in the numbering are allowed.
        for (int num = 0; num < LIB_DOCNAV_MAX; num++) {
            IcsDocnavDo icsDocnavDo = createOne(icsBaseDo, num, docnaviIdList);
            if (icsDocnavDo != null) {
                // The id recorded is the final one, after createOne's fallback, so later calls
                // receive it in docnaviIdList.
                docnaviIdList.add(icsDocnavDo.getDocnavId());
                icsDocnavList.add(icsDocnavDo);
            }
        }

        return icsDocnavList;
    }

    private IcsDocnavDo createOne(IcsBaseDo icsBaseDo, int index, List<String> docnaviIdList) {
        IcsDocnavDo icsDocnavDo = null;
        // Index 0 uses LIB_DOCNAV_NAME alone and index n appends n; for example, index 2 gives
        // LIB_DOCNAV_NAME followed by 2. The path wraps that id in LIB_DOCNAV and LIB_DOCNAV_XML.
        final String docNavId = LIB_DOCNAV_NAME + (index == 0 ? "" : index);
        final String docnavPath = LIB_DOCNAV + docNavId + LIB_DOCNAV_XML;

        // try-with-resources closes the entry stream on every path, including the early returns.
        try (InputStream is = ZipFilePool.getInputStream(icsBaseDo.getPath(), docnavPath)) {
            if (is == null) {
                return null;
            }
            icsDocnavDo = this.icsDocnavDao.create(is, docnaviIdList);

            if (icsDocnavDo == null) {
                return null;
            }

            final String oldDocnavId = icsDocnavDo.getDocnavId();
            // When the parsed file gives no id, either null or empty, the id built from the index
            // is used instead.
            if (StringUtils.isEmpty(oldDocnavId)) {
                icsDocnavDo.setDocnavId(docNavId);
            }

            icsDocnavDo.setDocnavPath(docnavPath);
            IcsBaseService.setContent(icsDocnavDo, icsBaseDo);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile getInputStream error", e);
        } catch (SAXException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "create  SAXException", e);
        }

        return icsDocnavDo;
    }

    @Override
    public boolean add(List<IcsDocnavDo> docnavList) {
        // docnavList must not be null, since its size is read before delegating.
        CodeCCUtils.INSTANCE.debugLog(LOG, "add: " + docnavList.size());
        return this.icsDocnavDao.add(docnavList);
    }

    @Override
    public boolean del(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "del, docId: " + docId);
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return false;
        }
        return this.icsDocnavDao.del(docId);
    }

    @Override
    public boolean delAll() {
        return false;
    }

    @Override
    public List<IcsDocnavDo> get(String docId) {
        final List<IcsDocnavDo> list = new ArrayList<>();
        CodeCCUtils.INSTANCE.debugLog(LOG, "get, docId: " + docId);
        if (docId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId is null.");
            return list;
        }

        // The DAO result is copied into a new list on every call.
        list.addAll(this.icsDocnavDao.get(docId));
        return list;
    }

    @Override
    public Set<String> getAllDocId() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAllDocId");
        return new HashSet<>(this.icsDocnavDao.getAllDocId());
    }

    @Override
    public String getFilterByDocNaviId(String docId, String docnaviId) {
        if (docId == null || docnaviId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId or docnavId is null.");
            return null;
        }

        final IcsDocnavDo icsDocnav = this.getByDocNavId(docId, docnaviId);
        if (icsDocnav != null) {
            return icsDocnav.getFilterJson();
        }
        return null;
    }

    /**
     * 描述: 根据docId和docnavId获取icsDocnavDo.
     *
     * @param docId docID
     * @param docnavId docNavid
     * @return IcsDocnavDo icsDocnav对象
     */
    @Override
    public IcsDocnavDo getByDocNavId(String docId, String docnavId) {
        if (docId == null || docnavId == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId or docnavId is null.");
            return null;
        }

        List<IcsDocnavDo> icsDocnavList = this.get(docId);
        // An unknown docId gives an empty list and therefore null.
        if (icsDocnavList.size() == 0) {
            return null;
        }

        final Optional<IcsDocnavDo> icsDocnavOptional = icsDocnavList.stream()
                .filter(item -> item.getDocnavId().equals(docnavId)).findFirst();
        return icsDocnavOptional.orElse(null);
    }

    /**
     * 描述: 根据docId和docnavId获取FilterRelationsJson.
     *
     * @param docId docID
     * @param docnaviId docNavid
     * @return String filterRelationsJson内容
     */
    @Override
    public String getFilterRelationByDocNaviId(String docId, String docnaviId) {
        // Unlike getByDocNavId, this also rejects blank strings. For example, docId " " returns
        // null without a DAO call.
        if (StringUtils.isAnyBlank(docId, docnaviId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId or docnavId is null.");
            return null;
        }

        final IcsDocnavDo icsDocnav = this.getByDocNavId(docId, docnaviId);
        if (icsDocnav != null) {
            return icsDocnav.getFilterRelationsJson();
        }
        return null;
    }

    @Override
    public void updateFilterJson(String docId, String docnavId, String filterJson) {
        // Only the ids are checked; filterJson goes to the DAO as given.
        if (StringUtils.isAnyBlank(docId, docnavId)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "docId or docnavId is null.");
            return;
        }

        this.icsDocnavDao.updateFilterJson(docId, docnavId, filterJson);
    }
}
