/*
 * A Spring service that implements the same relation interface as the pool handler, but through
 * injected collaborators instead of singletons. add and del go to the relation DAO. Table creation
 * covers the product and then the group service, and the read methods pass their arguments through
 * to the group service. Each read except getMainDocIdList first logs its arguments at debug level.
 * Results come back as the group service returns them, and only getRelationDocIcList copies its
 * result into a new list.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.service.impl;

import com.huawei.support.icscbb.hwics.common.icsversionrelation.dao.IcsVersionRelationDao;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.IcsVersionRelationGroupService;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.IcsVersionRelationProductService;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.service.IcsVersionRelationService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.libentity.dto.IcsBaseDo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

/**
 * ics版本关系表service
 * <p>
 *
 */
@Service
@ComponentScan(basePackages = {"com.huawei.support.hwics"})
public class IcsVersionRelationServiceImpl implements IcsVersionRelationService {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsVersionRelationServiceImpl.class);
    // The three collaborators are field-injected by Spring, so the class is meant to be obtained
    // from the container rather than built with new.
    @Autowired
    private IcsVersionRelationGroupService icsVersionRelationGroupService;
    @Autowired
    private IcsVersionRelationProductService icsVersionRelationProductService;
    @Autowired
    private IcsVersionRelationDao icsVersionRelationDao;


    @Override
    public void createTb() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "createTb");
        // The product table is created before the group table here, the reverse of the order in
        // the pool handler.
        icsVersionRelationProductService.createTb();
        icsVersionRelationGroupService.createTb();
    }

    @Override
    public boolean add(IcsBaseDo icsBaseDo) {
        // Writes skip the group and product services and go to the relation DAO, which takes the
        // base object unchanged.
        return icsVersionRelationDao.add(icsBaseDo);
    }

    @Override
    public boolean del(String docId) {
        // docId is not checked at this level. Any empty-id handling happens inside the DAO.
        return icsVersionRelationDao.del(docId);
    }

    @Override
    public boolean delAllGroup() {
        return false;
    }

    @Override
    public boolean delAllProduct() {
        return false;
    }

    @Override
    public List<String> getRelationDocIcList(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getRelationDocIcList, docId: " + docId);
        List<String> list = new ArrayList<>();
        // Copying gives the caller a new mutable list. If the group service returned null, addAll
        // would throw a NullPointerException.
        list.addAll(icsVersionRelationGroupService.getRelationDocIcList(docId));
        return list;
    }

    @Override
    public String getMainDocId(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getMainDocId, docId: " + docId);
        return icsVersionRelationGroupService.getMainDocId(docId);
    }

    @Override
    public List<IcsVersionRelationGroupDo> getVersionRelationsByDocId(String docId) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getVersionRelationsByDocId, docId: " + docId);
        return icsVersionRelationGroupService.getVersionRelationsByDocId(docId);
    }

    @Override
    public List<IcsVersionRelationGroupDo> getListByProjectIdAndLang(String projectId,String language) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getListByProjectIdAndLang, projectId: " + projectId+ " , language:"+language);
        return icsVersionRelationGroupService.getListByProjectIdAndLang(projectId,language);
    }

    @Override
    public Set<String> getAllDocId() {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getAllDocId");
        // The set is returned as received, not copied, so callers share whatever collection the
        // group service built.
        return icsVersionRelationGroupService.getAllDocId();
    }

    @Override
    public List<String> getDocIdByProjectidAndVer(String relationProjectid, String version, String language) {
        CodeCCUtils.INSTANCE.debugLog(LOG, "getDocIdByProjectidAndVer, relationProjectid: " + relationProjectid+ ",version:" + version+ ", language:" + language);
        // All three arguments are forwarded unchecked. Any blank-value handling rests with the
        // group service.
        return icsVersionRelationGroupService.getDocIdByProjectidAndVer(relationProjectid, version, language);
    }

    @Override
    public void delVersionRelationPool(String docId) {
    }

    @Override
    public List<String> getMainDocIdList(String docId) {
        // Forwarded without a debug log or a copy, so the group service's list goes straight back
        // to the caller.
        return icsVersionRelationGroupService.getMainDocIdList(docId);
    }
}
