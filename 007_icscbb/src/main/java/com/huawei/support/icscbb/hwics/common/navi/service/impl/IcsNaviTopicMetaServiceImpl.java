package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicMetaDao;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicPageDto;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviTopicMetaService;
import com.huawei.support.icscbb.hwics.common.navi.util.IcsNaviUtil;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * topicMeta the metadata information of topic
 */
@Service
public class IcsNaviTopicMetaServiceImpl implements IcsNaviTopicMetaService {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviTopicMetaServiceImpl.class);

    @Autowired
    private IcsNaviTopicMetaDao naviTopicMetaDao;

    /**
     * Insert topic metadata
     *
     * @param topicMetaDtos TopicMetas need to be added to table
     * @return Status code after init
     */
    @Override
    public int init(List<IcsTopicMetaDo> topicMetaDtos) {
        // Null and empty lists both end here with their own code, so the DAO is never asked to
        // insert nothing.
        if (CollectionUtils.isEmpty(topicMetaDtos)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "TopiMetaList is null when init naviTopicMeta.");
            return NaviCommonConstants.NAVI_INSERT_FAILED;
        }
        naviTopicMetaDao.addNaviTopicMetas(topicMetaDtos);
        return NaviCommonConstants.NAVI_INSERT_SUCCESS;
    }

    /**
     * Delete the topic metas of a document.
     *
     * @param docId Main doc id
     * @return Status code after delete
     */
    @Override
    public int deleteByDocId(String docId) {
        // Null, empty and whitespace-only ids are rejected before any count or delete runs.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "DocId is null when delete naviTopicMeta.");
            return NaviCommonConstants.NAVI_DELETE_FAILED;
        }
        // The count is read once, before deleting, so the number of delete calls is fixed up
        // front.
        int topicsCount = naviTopicMetaDao.getTopicsCount(docId);
        // Delete repeatedly, once per started block of 1000 topics
        int times = topicsCount / NaviCommonConstants.DELETE_BATCH_SIZE;
        // The loop runs topicsCount / 1000 + 1 times, each with the same docId. For example, 0 or
        // 999 topics give one call, 1000 give two and 2500 give three.
        for (int i = 0; i <= times; i++) {
            naviTopicMetaDao.deleteNaviTopicMetas(docId);
        }
        return NaviCommonConstants.NAVI_DELETE_SUCCESS;
    }

    /**
     * Delete all of navi topic metadata.
     */
    @Override
    public void deleteAll() {
        // Not implemented
    }

    /**
     * Get topic metadata list by document id and pid id.
     *
     * @param docId Document id
     * @param pidId Pid id
     * @return List of topic metadata
     */
    @Override
    public List<IcsTopicMetaDo> getTopicMetaList(String docId, String pidId) {
        List<IcsTopicMetaDo> topicMetas = new ArrayList<>();
        // The query is skipped only when both ids are blank, so a single blank id still reaches
        // the DAO. The early result is a new mutable list.
        if (StringUtils.isAllBlank(docId, pidId)) {
            return topicMetas;
        }
        return naviTopicMetaDao.getTopicMetaList(docId, pidId);
    }

    /**
     * Obtain the one of topic information under one pid.
     *
     * @param docId   Main document id
     * @param topicId Topic id
     * @return Returns the topic object
     */
    @Override
    public IcsTopicDo getTopicByDocId(String docId, String topicId) {
        // Returns null only when both ids are blank; one blank id still reaches the DAO.
        if (StringUtils.isAllBlank(docId, topicId)) {
            return null;
        }
        return naviTopicMetaDao.getTopicByDocId(docId, topicId);
    }

    /**
     * Get Topic metas in database by page.
     *
     * @param docId    Document id
     * @param pageNo   Page no
     * @param pageSize Page size
     * @return Page information
     */
    @Override
    public IcsTopicPageDto getTopicMetasByPage(String docId, Integer pageNo, Integer pageSize) {
        // Null comes back for a blank docId, a null page from getPage, or a page with no topics,
        // so callers must check for null.
        IcsTopicPageDto pageDto = null;
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "hdxFileId can not be blank.");
            return pageDto;
        }
        int naviTopicsCount = naviTopicMetaDao.getTopicsCount(docId);
        pageDto = IcsNaviUtil.getPage(pageNo, pageSize, naviTopicsCount);
        if (pageDto == null) {
            return pageDto;
        }
        // The docId travels inside the page object, so it must be set before getTopicsByPage is
        // called.
        pageDto.setDocId(docId);
        List<IcsTopicMetaDo> naviTopics = naviTopicMetaDao.getTopicsByPage(pageDto);
        if (CollectionUtils.isEmpty(naviTopics)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "no naviTopics get.");
            // An empty page yields null, not the page object with empty data.
            return null;
        }
        pageDto.setDatas(naviTopics);
        return pageDto;
    }

    /**
     * In the main document, query topics through topicUrl
     *
     * @param docId    Document id
     * @param topicUrl Topic url in pid xml
     * @return The topic information of main code
     */
    @Override
    public IcsTopicMetaDo getTopicByTopicUrl(String docId, String topicUrl) {
        // As above, only both arguments blank returns null without a query.
        if (StringUtils.isAllBlank(docId, topicUrl)) {
            return null;
        }
        return naviTopicMetaDao.getTopicByTopicUrl(docId, topicUrl);
    }

    /**
     * Obtain the list of topicMeta objects according to topicIds.
     *
     * @param docId    document id
     * @param topicIds List of topic id
     * @return List of topic object
     */
    @Override
    public List<IcsTopicMetaDo> getTopicMetaListByTopicIds(String docId, List<String> topicIds) {
        // Either a blank docId or an empty id list skips the query here. The result is then an
        // immutable empty list.
        if (StringUtils.isBlank(docId) || CollectionUtils.isEmpty(topicIds)) {
            return Collections.emptyList();
        }
        return naviTopicMetaDao.getTopicMetaListByTopicIds(docId, topicIds);
    }

    /**
     * In the main document, get topic object by topicUrl.
     *
     * @param docId    document id
     * @param topicUrl topic url
     * @return IcsTopicDo object
     */
    @Override
    public IcsTopicDo getTopicDoByTopicUrl(String docId, String topicUrl) {
        // Arguments are passed to the DAO unchecked.
        return naviTopicMetaDao.getTopicDoByTopicUrl(docId, topicUrl);
    }

    @Override
    public IcsTopicDo getTopicByReTopic(String docId, String topicId, String reTopic) {
        return naviTopicMetaDao.getTopicByReTopic(docId, topicId, reTopic);
    }
}
