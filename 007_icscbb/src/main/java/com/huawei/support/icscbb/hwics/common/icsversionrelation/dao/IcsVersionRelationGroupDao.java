/*
 * Spring component for the version relation group table. Each method passes the injected mapper
 * and its arguments to the singleton IcsVersionRelationGroupDaoHandler and returns the handler's
 * result unchanged. getMainDocIdList adds one step of its own: it reads a document's content
 * record through IcsContentService to get its project id, language and product version, then
 * queries group relations with those values.
 */
package com.huawei.support.icscbb.hwics.common.icsversionrelation.dao;

import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.IcsContentService;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.constant.IcsVersionRelationConstants;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.dto.IcsVersionRelationGroupDo;
import com.huawei.support.icscbb.hwics.common.icsversionrelation.mapper.IcsVersionRelationGroupMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 类  名：IcsVersionRelationGroupDao
 * 功  能：IcsVersionRelationGroup Dao
 */
@Component
public class IcsVersionRelationGroupDao implements IcsVersionRelationConstants {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsVersionRelationGroupDao.class);
    @Autowired
    private IcsVersionRelationGroupMapper icsVersionRelationGroupMapper;

    /**
     * The qualifier selects the IcsContentService bean named icsContentServiceImpl.
     */
    @Autowired
    @Qualifier("icsContentServiceImpl")
    private IcsContentService icsContentService;


    /**
     * 创建表
     */
    public void createTb() {
        IcsVersionRelationGroupDaoHandler.getInstance().createTb(icsVersionRelationGroupMapper);
    }

    /**
     * 添加
     *
     * @param icsVersionRelationGroupDos IcsVersionRelationGroupDo的list
     * @return true 或者是false
     */
    public boolean add(List<IcsVersionRelationGroupDo> icsVersionRelationGroupDos) {
        return IcsVersionRelationGroupDaoHandler.getInstance().add(icsVersionRelationGroupMapper,
                icsVersionRelationGroupDos);
    }

    /**
     * 删除
     *
     * @param docId 集成信息ID
     * @return true 或者是false
     */
    public boolean del(String docId) {
        return IcsVersionRelationGroupDaoHandler.getInstance().del(icsVersionRelationGroupMapper, docId);
    }

    /**
     * 获取IcsVersionRelationGroupDo的list
     *
     * @param docId 集成信息ID
     * @return IcsVersionRelationGroupDo的list
     */
    public List<IcsVersionRelationGroupDo> get(String docId) {
        return IcsVersionRelationGroupDaoHandler.getInstance().get(icsVersionRelationGroupMapper, docId);
    }

    /**
     * 获取所有的集成信息ID
     *
     * @return set
     */
    public Set<String> getAllDocId() {
        return IcsVersionRelationGroupDaoHandler.getInstance().getAllDocId(icsVersionRelationGroupMapper);
    }

    /**
     * 获取docId的list
     *
     * @param relationProjectid 项目ID
     * @param version           服务版本
     * @param lang              语言
     * @return set
     */
    public Set<String> getByDocIdProjectidAndVer(String relationProjectid, String version, String lang) {
        // Arguments go to the handler in the order mapper, project id, version, language.
        return IcsVersionRelationGroupDaoHandler.getInstance().getByDocIdProjectidAndVer(
                icsVersionRelationGroupMapper, relationProjectid, version, lang);
    }

    /**
     * 获取IcsVersionRelationGroupDo的list
     *
     * @param projectId 项目名
     * @param language  语言
     * @return IcsVersionRelationGroupDo的list
     */
    public List<IcsVersionRelationGroupDo> getListByProjectIdAndLang(String projectId, String language) {
        return IcsVersionRelationGroupDaoHandler.getInstance().getListByProjectIdAndLang(
                icsVersionRelationGroupMapper, projectId, language);
    }

    /**
     * 获取所有docId的list
     *
     * @param docId 集成信息ID
     * @return set
     */
    public Set<String> getDocidList(String docId) {
        // This is the same handler lookup that IcsRelationDocIdPoolServiceHandler.createPool uses
        // to fill its cache, but this path goes straight to the handler with no caching.
        return IcsVersionRelationGroupDaoHandler.getInstance().getDocidList(icsVersionRelationGroupMapper, docId);
    }

    /**
     * 根据工程的docId查询docId的List
     *
     * @param docId 集成信息ID
     * @return Set
     */
    public Set<String> getMainDocIdList(String docId) {
        // A docId with no content record yields an immutable empty set, so callers cannot add to
        // the result in that case.
        IcsContentDo icsContentDo = icsContentService.get(docId);
        if (icsContentDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "icsContentDo  is null");
            return Collections.emptySet();
        }
        // getProductV supplies the version argument. The three values are passed to
        // getByDocIdProjectidAndVer in the order project id, version, language.
        String projectId = icsContentDo.getProjectid();
        String lang = icsContentDo.getLang();
        String version = icsContentDo.getProductV();
        return getByDocIdProjectidAndVer(projectId, version, lang);
    }
}
