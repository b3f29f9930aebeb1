/*
 * Spring service for the navigation topics of a document. Stored topic rows go through
 * IcsNaviTopicDao, navigation XML lookups go through IcsNaviXmlDao, and position or path lookups
 * go to static handlers. Most methods first check the ids they need and, when one is blank, return
 * a failure code, null or an empty string without calling a DAO. Deleting a document clears its
 * topic rows with repeated DAO calls and then removes its XML data.
 */
package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDao;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.NaviComponentsDto;
import com.huawei.support.icscbb.hwics.common.navi.dto.QueryMetaAndFilterDto;
import com.huawei.support.icscbb.hwics.common.navi.parse.IcsNaviXmlDao;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviTopicService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * navi主题操作实现类
 */
@Service
public class IcsNaviTopicServiceImpl implements IcsNaviTopicService {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviTopicServiceImpl.class);

    @Autowired
    private IcsNaviTopicDao icsNaviTopicDao;

    @Autowired
    private IcsNaviXmlDao icsNaviXmlDao;

    @Override
    public int init(List<IcsTopicDo> icsTopicDos) {
        // A null or empty list returns the failure code and nothing is written.
        if (CollectionUtils.isEmpty(icsTopicDos)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "topicList is null when init naviTopic.");
            return NaviCommonConstants.NAVI_INIT_FAILED;
        }
        icsNaviTopicDao.addNaviTopics(icsTopicDos);
        return NaviCommonConstants.NAVI_INIT_SUCCESS;
    }

    @Override
    public int deleteByDocId(String docId) {
        // A blank docId returns the failure code, so neither the rows nor the XML data are
        // touched.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "docId is null when delete naviTopic.");
            return NaviCommonConstants.NAVI_DELETE_FAILED;
        }
        int topicsCount = icsNaviTopicDao.getTopicsCount(docId);
        // times is the number of whole batches in the count. For example, with a count of 1200 and
        // a batch size of 500, times is 2 and the loop makes three calls; a count of 0 still makes
        // one call.
        int times = topicsCount / NaviCommonConstants.DELETE_BATCH_SIZE;

        for (int i = 0; i <= times; i++) {
            icsNaviTopicDao.deleteNaviTopics(docId);
        }

        // XML removal runs only after the delete loop has finished.
        icsNaviXmlDao.remove(docId);
        return NaviCommonConstants.NAVI_DELETE_SUCCESS;
    }

    @Override
    public void deleteAll() {
        // empty implementation
    }

    @Override
    public IcsTopicDo getTopic(String docId, String topicId) {
        return icsNaviTopicDao.getNaviTopic(docId, topicId);
    }

    @Override
    public IcsTopicDo getOneTopicInNavi(String docId, String pidId, String topicId, String topicUrl) {
        // Only docId is required here; pidId, topicId and topicUrl pass through even when blank.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "docId is null when getTopicByParameter.");
            return null;
        }
        return icsNaviTopicDao.getOneTopicInNavi(docId, pidId, topicId, topicUrl);
    }

    @Override
    public NaviComponentsDto getNaviComponents(String docId, String pidId, boolean isReference) {
        // No check is made on docId. The null third argument is passed as is, and each returned
        // topic lands in exactly one list: topics with a non-blank URL go to naviTopics and those
        // without one go to reTopics.
        List<IcsTopicDo> topics = icsNaviTopicDao.getTopicsByDocId(docId, pidId, null);
        List<IcsTopicDo> naviTopics = topics.stream().filter(topic -> StringUtils.isNotBlank(topic.getTopicUrl()))
                .collect(Collectors.toList());
        List<IcsTopicDo> reTopics = topics.stream().filter(topic -> StringUtils.isBlank(topic.getTopicUrl()))
                .collect(Collectors.toList());

        // Reference requests skip the pid query and get an empty mutable list instead.
        List<IcsTopicDo> topicPids = isReference ? new ArrayList<>() : icsNaviTopicDao.getTopicPidsByDocId(docId,
                pidId);
        NaviComponentsDto naviComponents = new NaviComponentsDto();
        naviComponents.setNaviTopics(naviTopics);
        naviComponents.setReTopics(reTopics);
        naviComponents.setTopicPids(topicPids);
        return naviComponents;
    }

    @Override
    public String getAll(String maindDocId, String docId, String pidId,
            List<QueryMetaAndFilterDto> queryMetaAndFilterDtos) {
        // Only docId and pidId are checked; maindDocId may be blank or null and is passed on
        // unchanged.
        if (StringUtils.isAnyBlank(docId, pidId)) {
            return StringUtils.EMPTY;
        }
        return icsNaviXmlDao.getAll(maindDocId, docId, pidId, queryMetaAndFilterDtos);
    }

    @Override
    public String getFirstFloor(String maindDocId, String docId, String pidId) {
        if (StringUtils.isAnyBlank(docId, pidId)) {
            return StringUtils.EMPTY;
        }
        return icsNaviXmlDao.getFirstFloor(maindDocId, docId, pidId);
    }

    @Override
    public String getChilds(String maindDocId, String docId, String pidId, String position) {
        // Unlike getAll and getFirstFloor, position is also required here.
        if (StringUtils.isAnyBlank(docId, pidId, position)) {
            return StringUtils.EMPTY;
        }
        return icsNaviXmlDao.getChilds(maindDocId, docId, pidId, position);
    }

    @Override
    public String getByTopicId(String maindDocId, String docId, String pidId, String topicId) {
        // A blank topicId gives an empty string, the same as a blank docId or pidId.
        if (StringUtils.isAnyBlank(docId, pidId, topicId)) {
            return StringUtils.EMPTY;
        }
        return icsNaviXmlDao.getByTopicId(maindDocId, docId, pidId, topicId);
    }

    @Override
    public String getByTopicUrl(String maindDocId, String docId, String pidId, String topicUrl) {
        if (StringUtils.isAnyBlank(docId, pidId, topicUrl)) {
            return StringUtils.EMPTY;
        }
        return icsNaviXmlDao.getByTopicUrl(maindDocId, docId, pidId, topicUrl);
    }

    @Override
    public List<IcsTopicDo> getTopicPids(String docId, String pidId) {
        return icsNaviTopicDao.getTopicPidsByDocId(docId, pidId);
    }

    @Override
    public List<IcsTopicDo> getNaviByPosition(String pidXmlPath, String naviPositions) {
        // Position lookups are handled by the singleton handler rather than by either DAO.
        return IcsNaviTopicServiceHandler.getInstance().getNaviByPosition(pidXmlPath, naviPositions);
    }

    @Override
    public int getCountByPosition(String pidXmlPath, String naviPositions) {
        return IcsNaviTopicServiceHandler.getInstance().getCountByPosition(pidXmlPath, naviPositions);
    }

    @Override
    public List<IcsTopicDo> getNaviListByPidXmlPath(String pidXmlPath) {
        return IcsNaviTopicDaoHandler.getNaviListByPidXmlPath(pidXmlPath);
    }

    @Override
    public int getNaviCountByPidXmlPath(String pidXmlPath) {
        // The count is the size of the full list, so it costs the same as getNaviListByPidXmlPath.
        return IcsNaviTopicDaoHandler.getNaviListByPidXmlPath(pidXmlPath).size();
    }

    @Override
    public IcsTopicDo getOneTopicInNaviByTopicId(String docId, String pidId, String topicId) {
        return icsNaviTopicDao.getOneTopicInNaviByTopicId(docId, pidId, topicId);
    }

    @Override
    public List<String> getTopicIds(String docId, String pidId) {
        return icsNaviTopicDao.getTopicIds(docId, pidId);
    }
}
