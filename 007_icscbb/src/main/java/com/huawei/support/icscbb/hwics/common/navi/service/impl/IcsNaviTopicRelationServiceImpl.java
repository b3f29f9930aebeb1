package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicRelationDao;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviTopicRelationService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * topicRelation  the linking relations between topics
 */
@Service
public class IcsNaviTopicRelationServiceImpl implements IcsNaviTopicRelationService {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviTopicRelationServiceImpl.class);

    /**
     * Set by Spring field injection. An instance made with new outside the container keeps this
     * null.
     */
    @Autowired
    private IcsNaviTopicRelationDao naviTopicRelationDao;

    /**
     * Insert the links between topics
     *
     * @param topicRelationDtos TopicRelations need to be added to table.
     * @return Status code after init
     */
    @Override
    public int init(List<IcsTopicRelationDo> topicRelationDtos) {
        // Null and empty lists return early without calling the DAO.
        if (CollectionUtils.isEmpty(topicRelationDtos)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "RelationList is null when init naviTopicRelation.");
            return NaviCommonConstants.NAVI_INSERT_FAILED;
        }
        naviTopicRelationDao.addNaviTopicRelations(topicRelationDtos);
        return NaviCommonConstants.NAVI_INSERT_SUCCESS;
    }

    /**
     * Delete the links between topics
     *
     * @param docId Main doc id
     * @return Status code after delete
     */
    @Override
    public int deleteByDocId(String docId) {
        // Blank ids, including whitespace-only ones, stop here before any delete.
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "DocId is null when delete naviTopicRelation.");
            return NaviCommonConstants.NAVI_DELETE_FAILED;
        }
        // A single delete call per docId, with no repeat by topic count.
        naviTopicRelationDao.deleteNaviTopicRelations(docId);
        return NaviCommonConstants.NAVI_DELETE_SUCCESS;
    }

    /**
     * Delete all of relations
     */
    @Override
    public void deleteAll() {
        // Not implemented
    }

    /**
     * Obtain related topic list according to topic id
     *
     * @param docId   Document id
     * @param topicId Topic Id
     * @return List of related topics
     */
    @Override
    public List<IcsTopicRelationDo> getRelationsByTopicId(String docId, String topicId) {
        // Ids reach the DAO without blank checks.
        return naviTopicRelationDao.getRelationsByTopicId(docId, topicId);
    }
}
