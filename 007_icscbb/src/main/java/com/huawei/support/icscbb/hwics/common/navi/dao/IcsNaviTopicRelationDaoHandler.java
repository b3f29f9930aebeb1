/*
 * Static helpers that run topic-relation statements through a mapper the caller passes in: a
 * batched insert, a delete for one document, a full clear, a single combined insert, a lookup by
 * document and topic, and table creation. The class keeps no state apart from its logger, so each
 * call depends only on its arguments. DataIntegrityViolationException and MyBatisSystemException
 * are logged in every method, but only addNaviTopicRelations rethrows them. The other methods
 * swallow the failure, so their callers cannot tell a failed call from a successful one.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicRelationDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicRelationMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;

public class IcsNaviTopicRelationDaoHandler {
    private static final CommonLogger loger = CommonLoggerFactory.getLogger(IcsNaviTopicRelationDaoHandler.class);

    /**
     * Largest number of rows handed to one mapper insert call.
     */
    private static final int INSERT_BATCH_SIZE = 1000;

    public static void addNaviTopicRelations(IcsNaviTopicRelationMapper naviTopicRelationMapper, List<IcsTopicRelationDo> naviTopics) {
        try {
            // index is a 1-based chunk counter, and chunk n covers items from (n-1)*1000 up to
            // n*1000. With 2500 items, chunks [0,1000) and [1000,2000) are sent in the first
            // branch, and [2000,2500) is sent in the else branch before the loop breaks. With
            // exactly 2000 items, the second pass fails the check 2000 > 2000 and sends
            // [1000,2000) as the tail.
            int index = 1;
            if (CollectionUtils.isEmpty(naviTopics)) {
                return;
            }
            int listSize = naviTopics.size();
            for (;;) {
                if (listSize > index * INSERT_BATCH_SIZE) {
                    // subList returns views backed by naviTopics, so the list must not be
                    // structurally changed while batches are being sent.
                    List<IcsTopicRelationDo> tempList = naviTopics.subList((index - 1) * INSERT_BATCH_SIZE, index * INSERT_BATCH_SIZE);
                    naviTopicRelationMapper.addNaviTopicRelations(tempList);
                    index++;
                } else {
                    List<IcsTopicRelationDo> tempList = naviTopics.subList((index - 1) * INSERT_BATCH_SIZE, listSize);
                    if (!tempList.isEmpty()) {
                        naviTopicRelationMapper.addNaviTopicRelations(tempList);
                    }
                    break;
                }
            }
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(loger,"AddNaviTopicRelations error.", e);
            throw e;
        }
    }

    public static void deleteNaviTopicRelations(IcsNaviTopicRelationMapper naviTopicRelationMapper,String docId) {
        try {
            // A failure is only logged, so the caller cannot tell whether any rows were removed.
            naviTopicRelationMapper.deleteNaviTopicRelations(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(loger,"DeleteNaviTopicRelations Error.", e);
        }
    }
    
    public static void deleteAll(IcsNaviTopicRelationMapper naviTopicRelationMapper) {
        try {
            naviTopicRelationMapper.deleteAll();
            // updateSeq runs only if deleteAll returned without throwing. If the delete fails,
            // neither call's effect is reported to the caller.
            naviTopicRelationMapper.updateSeq();
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(loger,"IcsNaviTopicRelationMapper deleteAll Error.", e);
        }
    }

    public static void addTopicRelationDto(IcsNaviTopicRelationMapper naviTopicRelationMapper,IcsTopicDo topicDto,IcsTopicRelationDo relationDto) {
        try {
            // The mapper statement must refer to the two objects by the keys "topicDto" and
            // "relationDto".
            Map<String,Object> map = new HashMap<>(2);
            map.put("topicDto", topicDto);
            map.put("relationDto", relationDto);
            naviTopicRelationMapper.addTopicRelationDTO(map);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(loger,"AddTopicRelationDto error.", e);
        }
    }
    
    public static List<IcsTopicRelationDo> getRelationsByTopicId(IcsNaviTopicRelationMapper naviTopicRelationMapper,String docId,String topicId) {
        // Starts as an empty list, so blank ids or a caught exception return an empty list rather
        // than null.
        List<IcsTopicRelationDo> topicRelations = new ArrayList<>(0);
        try {
            if (StringUtils.isAnyBlank(docId, topicId)) {
                return topicRelations;
            }
            Map<String, Object> map = new HashMap<>(2);
            map.put("docId", docId);
            // The single topicId string is stored under the key "topicIdList", which is the name
            // the mapper statement reads.
            map.put("topicIdList", topicId);
            topicRelations = naviTopicRelationMapper.getTopicRelationByTopicId(map);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(loger,"GetRelationsByTopicId error.", e);
        }
        return topicRelations;
    }
    
    public static void creatTopicRelationTb(IcsNaviTopicRelationMapper naviTopicRelationMapper) {
        try {
            naviTopicRelationMapper.createTopicRelationTb();
            // The index is created only if table creation did not throw. PersistenceException is
            // also caught here and logged at warn level, because an existing table is reported
            // this way.
            naviTopicRelationMapper.createTopicRelationTbIndex();
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(loger,"Table 'ICSTOPICRELATION' already exists or create error.", e);
        }
    }
}
