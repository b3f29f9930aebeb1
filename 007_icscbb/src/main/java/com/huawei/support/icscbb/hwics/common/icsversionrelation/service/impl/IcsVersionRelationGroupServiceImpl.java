/*
 * Checks arguments and hands the storage and lookup of version-relation groups to
 * IcsVersionRelationGroupDao, copying DAO results into new ArrayList or HashSet instances. Before
 * inserting, add runs create, which passes each item through IcsBaseService.setContent with the
 * shared base object. Ids that are null or empty, and for some methods blank, are logged through
 * CodeCCUtils and answered with false, null or an empty collection without reaching the DAO. The
 * exception is getMainDocIdList.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationGroupDao;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.IcsVersionRelationGroupService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;
import com.huawei.support.icscbb.util.libentity.service.IcsBaseService;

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
 * ICS发 版本关系组定义接口实现
 *
 */
@ComponentScan(basePackages = "com.huawei.support.hwics")
@Service
public class IcsVersionRelationGroupServiceImpl implements IcsVersionRelationGroupService,
        IcsVersionRelationConstants {

    private static final CommonLogger LOG = CommonLoggerFactory
            .getLogger(IcsVersionRelationGroupServiceImpl.class);
    @Autowired
    private IcsVersionRelationGroupDao icsVersionRelationGroupDao;

    @Override
    public void createTb() {
        icsVersionRelationGroupDao.createTb();
    }

    /**
     * Only prepares items and writes nothing to the database. An empty list does nothing, and a
     * null list throws NullPointerException from the for-each loop.
     */
    @Override
    public void create(List<IcsVersionRelationGroupDo> icsVersionRelationGroupDoList,
                       IcsBaseDo icsBaseDo) {
        for (IcsVersionRelationGroupDo icsVersionRelationGroupDo : icsVersionRelationGroupDoList) {
            IcsBaseService.setContent(icsVersionRelationGroupDo, icsBaseDo);
        }
    }

    @Override
    public boolean add(List<IcsVersionRelationGroupDo> icsVersionRelationGroupDoList,
                       IcsBaseDo icsBaseDo) {
        // create must run before the insert so that every item has already gone through
        // setContent. The DAO's boolean is passed back as the result.
        create(icsVersionRelationGroupDoList, icsBaseDo);
        return icsVersionRelationGroupDao.add(icsVersionRelationGroupDoList);
    }

    @Override
    public boolean del(String docid) {
        // isEmpty rejects null and "" but lets a whitespace-only id such as " " reach the DAO,
        // unlike the isBlank checks further down.
        if (StringUtils.isEmpty(docid)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "del , docId is empty");
            return false;
        }
        return icsVersionRelationGroupDao.del(docid);
    }

    @Override
    public List<String> getRelationDocIcList(String docid) {
        // A new list is returned on every path, so an empty id gives the caller an empty list
        // rather than null.
        List<String> docIdList = new ArrayList<String>();
        if (StringUtils.isEmpty(docid)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getRelationDocIcList , docId is empty");
            return docIdList;
        }

        docIdList.addAll(icsVersionRelationGroupDao.getDocidList(docid));
        return docIdList;
    }

    @Override
    public String getMainDocId(String docid) {
        String mainDocId = null;
        if (StringUtils.isEmpty(docid)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getMainDocId , docId is empty");
            return mainDocId;
        }
        // Returns the given id itself when the DAO finds at least one group row for it, and null
        // otherwise. For example, "D1" with two rows gives "D1", while "D1" with no rows gives
        // null.
        List<IcsVersionRelationGroupDo> icsVersionRelationGroupDos = icsVersionRelationGroupDao.get(docid);
        if (CollectionUtils.isNotEmpty(icsVersionRelationGroupDos)) {
            mainDocId = docid;
        }
        return mainDocId;
    }

    @Override
    public Set<String> getAllDocId() {
        // Copying into a HashSet drops duplicate ids and gives no particular order.
        Set<String> docidSet = new HashSet<String>();
        docidSet.addAll(icsVersionRelationGroupDao.getAllDocId());
        return docidSet;
    }

    @Override
    public List<String> getDocIdByProjectidAndVer(String relationProjectid, String version, String language) {
        List<String> docIdList = new ArrayList<String>();
        // isAnyBlank rejects a null, empty or whitespace-only value in any of the three arguments,
        // so all three must be present before the DAO is queried.
        if (StringUtils.isAnyBlank(version, relationProjectid, language)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "getDocIdByProjectidAndVer , version or relationProjectid "
                    + " or language is empty");
            return docIdList;
        }
        // The DAO returns a Set, so the list holds each id once, in that set's iteration order.
        docIdList.addAll(icsVersionRelationGroupDao.getByDocIdProjectidAndVer(relationProjectid, version,
                language));
        return docIdList;
    }

    @Override
    public List<IcsVersionRelationGroupDo> getVersionRelationsByDocId(String docId) {
        List<IcsVersionRelationGroupDo> icsVersionRelationGroupDos = new ArrayList<IcsVersionRelationGroupDo>();
        // isBlank also rejects whitespace-only ids such as " ".
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "get VersionRelationGroup list failed, docId is null");
            return icsVersionRelationGroupDos;
        }
        icsVersionRelationGroupDos.addAll(icsVersionRelationGroupDao.get(docId));
        // An empty result is only logged at info level. This branch and the final return hand back
        // the same list.
        if (CollectionUtils.isEmpty(icsVersionRelationGroupDos)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "get VersionRelationGroup list failed, docId{0}", docId);
            return icsVersionRelationGroupDos;
        }
        return icsVersionRelationGroupDos;
    }

    @Override
    public List<IcsVersionRelationGroupDo> getListByProjectIdAndLang(String projectId, String language) {
        List<IcsVersionRelationGroupDo> retRelations = new ArrayList<IcsVersionRelationGroupDo>();
        // Either argument being null, empty or whitespace-only stops the query.
        if (StringUtils.isBlank(projectId) || StringUtils.isBlank(language)) {
            CodeCCUtils.INSTANCE
                    .infoLog(LOG, "get VersionRelationGroup list failed, projectId or language is null");
            return retRelations;
        }
        retRelations.addAll(icsVersionRelationGroupDao.getListByProjectIdAndLang(projectId, language));
        // An empty result is logged along with the project id and language and is returned
        // unchanged.
        if (CollectionUtils.isEmpty(retRelations)) {
            CodeCCUtils.INSTANCE
                    .infoLog(LOG, "get VersionRelationGroup list failed, projectId{0},lang{1}",
                            projectId,
                            language);
            return retRelations;
        }
        return retRelations;
    }

    @Override
    public List<String> getMainDocIdList(String docid) {
        List<String> docIdList = new ArrayList<String>();
        // Unlike the other lookups, this passes docid to the DAO without checking it, even when it
        // is null or empty. A null or empty set from the DAO yields an empty list.
        Set<String> list = icsVersionRelationGroupDao.getMainDocIdList(docid);
        if (CollectionUtils.isNotEmpty(list)) {
            docIdList.addAll(list);
        }
        return docIdList;
    }

}
