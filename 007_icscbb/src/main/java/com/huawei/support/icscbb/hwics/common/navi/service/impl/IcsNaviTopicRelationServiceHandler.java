package com.huawei.support.icscbb.hwics.common.navi.service.impl;

import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dao.IcsNaviTopicRelationDaoHandler;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicRelationMapper;
import com.huawei.support.icscbb.hwics.common.navi.service.IcsNaviTopicRelationService;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.db.DbMapperUtils;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * topicRelation  the linking relations between topics
 */
public class IcsNaviTopicRelationServiceHandler implements IcsNaviTopicRelationService {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviTopicRelationServiceHandler.class);

    /**
     * Resolved once when the class initialises; every call shares this mapper.
     */
    private static final IcsNaviTopicRelationMapper ICS_TOPICRELATION_MAPPER =
            DbMapperUtils.getMapper(IcsNaviTopicRelationMapper.class);

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private IcsNaviTopicRelationServiceHandler() {
    }

    /**
     * The holder class is initialised on the first getInstance call. The instance is therefore
     * created lazily, and JVM class initialisation makes that creation thread-safe.
     */
    private static class IcsNaviTopicRelationHandlerHolder {
        private final static IcsNaviTopicRelationServiceHandler INSTANCE = new IcsNaviTopicRelationServiceHandler();
    }

    public static IcsNaviTopicRelationServiceHandler getInstance() {
        return IcsNaviTopicRelationHandlerHolder.INSTANCE;
    }

    /**
     * Insert the links between topics.
     *
     * @param topicRelationDtos TopicRelations need to be added to table.
     * @return Status code after init
     */
    @Override
    public int init(List<IcsTopicRelationDo> topicRelationDtos) {
        // Null and empty lists return early without touching the mapper.
        if (CollectionUtils.isEmpty(topicRelationDtos)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "RelationList is null when init naviTopicRelation.");
            return NaviCommonConstants.NAVI_INSERT_FAILED;
        }
        IcsNaviTopicRelationDaoHandler.addNaviTopicRelations(ICS_TOPICRELATION_MAPPER, topicRelationDtos);
        return NaviCommonConstants.NAVI_INSERT_SUCCESS;
    }

    /**
     * Delete the links between topics.
     *
     * @param docId Main doc id
     * @return Status code after delete
     */
    @Override
    public int deleteByDocId(String docId) {
        if (StringUtils.isBlank(docId)) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "docId is null when delete naviTopicRelation.");
            return NaviCommonConstants.NAVI_DELETE_FAILED;
        }
        // One delete call per docId; nothing here repeats it by topic count.
        IcsNaviTopicRelationDaoHandler.deleteNaviTopicRelations(ICS_TOPICRELATION_MAPPER, docId);
        return NaviCommonConstants.NAVI_DELETE_SUCCESS;
    }

    /**
     * Delete all of relations.
     */
    @Override
    public void deleteAll() {
        IcsNaviTopicRelationDaoHandler.deleteAll(ICS_TOPICRELATION_MAPPER);
    }

    /**
     * Obtain related topic list according to topic id.
     *
     * @param docId   Document id
     * @param topicId Topic Id
     * @return List of related topics
     */
    @Override
    public List<IcsTopicRelationDo> getRelationsByTopicId(String docId, String topicId) {
        // Ids are passed through without blank checks.
        return IcsNaviTopicRelationDaoHandler.getRelationsByTopicId(ICS_TOPICRELATION_MAPPER, docId, topicId);
    }
}
