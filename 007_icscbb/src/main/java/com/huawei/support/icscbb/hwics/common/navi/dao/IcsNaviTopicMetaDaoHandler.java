/*
 * Static helpers that run topic-meta table statements through an IcsNaviTopicMetaMapper passed in
 * by the caller. They create the table and index, insert meta rows in batches or one at a time,
 * delete by document or everything, count, page, and look rows up by topic id, URL, id list or
 * retopic. Parameters go to the mapper in maps, so the key names here must match the mapping
 * statements. Most methods log Spring and MyBatis data exceptions and return null or 0. The batch
 * insert logs and rethrows, and the last three lookups catch nothing.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicMetaDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicPageDto;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMetaMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.util.CollectionUtils;

/**
 * ICSTOPICMETA表操作
 *
 */
public class IcsNaviTopicMetaDaoHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviTopicMetaDaoHandler.class);
    /**
     * Batch size for addNaviTopicMetas. For 450 rows it sends 0–200 and 200–400 in the loop, then
     * 400–450 as the tail.
     */
    private static final int SIZE = 200;

    /**
     * create table.
     *
     * @param naviTopicMetaMapper mapper
     */
    public static void creatTopicMetaTb(IcsNaviTopicMetaMapper naviTopicMetaMapper) {
        try {
            // If the table statement throws, the index statement is skipped. Grammar errors are
            // logged at error level and the other listed exceptions as warnings; neither kind is
            // rethrown.
            naviTopicMetaMapper.createTopicMetaTb();
            naviTopicMetaMapper.createTopicMetaTbIndex();
        } catch (BadSqlGrammarException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Transfer Data fail, maybe the old table may not exist", e);
        } catch (DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            // 忽略
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Table 'ICSTOPICMETA' already exists or create error.", e);
        }
    }

    /**
     * 批量添加菜单树元数据
     *
     * @param naviTopicMetaMapper mapper
     * @param naviTopics topiclist
     */
    public static void addNaviTopicMetas(IcsNaviTopicMetaMapper naviTopicMetaMapper, List<IcsTopicMetaDo> naviTopics) {
        try {
            // Spring's CollectionUtils.isEmpty treats null and empty alike, so neither reaches the
            // mapper.
            if(CollectionUtils.isEmpty(naviTopics)) {
                return;
            }
            int listSize = naviTopics.size();
            int index = 1;
            List<IcsTopicMetaDo> tempList;
            // The comparison is strict, so for a list that is an exact multiple of 200 the last
            // full batch is sent as the tail below, not inside the loop.
            while(listSize > SIZE * index) {
                tempList = naviTopics.subList(SIZE * (index - 1), SIZE * index);
                naviTopicMetaMapper.addNaviTopicMetas(tempList);
                ++index;
            }
            // 最后一批
            tempList = naviTopics.subList(SIZE * (index - 1), listSize);
            if(!tempList.isEmpty()) {
                naviTopicMetaMapper.addNaviTopicMetas(tempList);
            }
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AddNaviTopicMetas error.", e);
            // This method rethrows, so the caller sees a failed batch; batches sent before it are
            // not undone here.
            throw e;
        }
    }

    /**
     * 按DOC ID删除菜单树元数据
     *
     * @param naviTopicMetaMapper mapper
     * @param docId docid
     */
    public static void deleteNaviTopicMetas(IcsNaviTopicMetaMapper naviTopicMetaMapper, String docId) {
        try {
            // Failure is logged only; the caller gets no signal.
            naviTopicMetaMapper.deleteNaviTopicMetas(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "DeleteNaviTopicMetas Error.", e);
        }
    }

    /**
     * Delete all meta data.
     *
     * @param naviTopicMetaMapper mapper
     */
    public static void deleteAll(IcsNaviTopicMetaMapper naviTopicMetaMapper) {
        try {
            naviTopicMetaMapper.deleteAll();
            // updateSeq runs only after deleteAll succeeds; a failure in either statement is
            // logged and not rethrown.
            naviTopicMetaMapper.updateSeq();
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "NaviTopicMetaMapper deleteAll error.", e);
        }
    }

    /**
     * 向ModuleTopicMeta表中添加一条数据.
     *
     * @param naviTopicMetaMapper mapper
     * @param topicDto topic
     * @param metaInfo metainfo
     */
    public static void addNaviTopicMeta(IcsNaviTopicMetaMapper naviTopicMetaMapper, IcsTopicDo topicDto, IcsTopicMetaDo metaInfo) {
        Map<String, Object> map = new HashMap<>(2);
        // Both objects travel in one map, so the insert statement can read topic fields under
        // "topicDto" and meta fields under "metaInfo".
        map.put("topicDto", topicDto);
        map.put("metaInfo", metaInfo);
        try {
            naviTopicMetaMapper.addNaviTopicMeta(map);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AddNaviTopicMeta error.", e);
        }
    }

    /**
     * 获取菜单树元数据表文件列表.
     *
     * @param naviTopicMetaMapper mapper
     * @param docId docid
     * @param pidId pidid
     * @return topicmetalist
     */
    public static List<IcsTopicMetaDo> getTopicMetaList(IcsNaviTopicMetaMapper naviTopicMetaMapper, String docId, String pidId) {
        List<IcsTopicMetaDo> topicMetaList = null;
        try {
            Map<String, Object> map = new HashMap<>(2);
            map.put("docId", docId);
            map.put("pidId", pidId);
            // The result is null when the query throws, so callers must check before use.
            topicMetaList = naviTopicMetaMapper.getTopicMetaList(map);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetTopicMetaList error.", e);
        }
        return topicMetaList;
    }

    /**
     * Looks up one topic by document and topic id through the meta mapper, returning null when the
     * query throws or finds nothing.
     */
    public static IcsTopicDo getTopicByDocId(IcsNaviTopicMetaMapper naviTopicMetaMapper, String docId, String topicId) {
        IcsTopicDo topic = null;
        try {
            Map<String, Object> map = new HashMap<>(2);
            map.put("docId", docId);
            map.put("topicId", topicId);
            topic = naviTopicMetaMapper.getTopicByDocId(map);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetTopicMetaList error.", e);
        }
        return topic;
    }

    /**
     * 获取topicmeta表数量.
     *
     * @param naviTopicMetaMapper mapper
     * @param docId docid
     * @return count
     */
    public static int getTopicsCount(IcsNaviTopicMetaMapper naviTopicMetaMapper, String docId) {
        int count = 0;
        try {
            // Remains 0 on failure, indistinguishable from a document with no meta rows.
            count = naviTopicMetaMapper.getTopicsCount(docId);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "DeleteNaviTopicMetas error.", e);
        }
        return count;
    }

    /**
     * getTopicsByPage.
     *
     * @param naviTopicMetaMapper mapper
     * @param pageDTO pageDto
     * @return topicmetalist
     */
    public static List<IcsTopicMetaDo> getTopicsByPage(IcsNaviTopicMetaMapper naviTopicMetaMapper, IcsTopicPageDto pageDTO) {
        List<IcsTopicMetaDo> topics = null;
        try {
            // The page object goes to the mapper unchanged; its paging fields are read only by the
            // mapping statement. The result is null on failure.
            topics = naviTopicMetaMapper.getTopicsByPage(pageDTO);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "DeleteNaviTopicMetas error.", e);
        }
        return topics;
    }

    /**
     * 获取topicMeta表中的单个topic.
     *
     * @param naviTopicMetaMapper mapper
     * @param docId docid
     * @param topicUrl topicurl
     * @return topicmeta
     */
    public static IcsTopicMetaDo getTopicByTopicUrl(IcsNaviTopicMetaMapper naviTopicMetaMapper, String docId, String topicUrl) {
        IcsTopicMetaDo topic = null;
        try {
            Map<String, Object> map = new HashMap<>(2);
            map.put("docId", docId);
            map.put("topicUrl", topicUrl);
            // Null when the query throws or no row matches the document and URL.
            topic = naviTopicMetaMapper.getTopicByTopicUrl(map);
        } catch (DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "GetTopicMetaList error.", e);
        }
        return topic;
    }

    /**
     * get topic metalist by topic ids
     *
     * @param naviTopicMetaMapper mapper
     * @param docId              doc id
     * @param topicIds            topic ids
     * @return topic metalist
     */
    public static List<IcsTopicMetaDo> getTopicMetaListByTopicIds(IcsNaviTopicMetaMapper naviTopicMetaMapper, String docId, List<String> topicIds) {
        Map<String, Object> map = new HashMap<>();
        map.put("docId", docId);
        // The id list goes in without a null or empty check, and mapper exceptions are not caught.
        map.put("topicIds", topicIds);
        return naviTopicMetaMapper.getTopicMetaListByTopicIds(map);
    }

    /**
     * getTopicDoByTopicUrl
     *
     * @param naviTopicMetaMapper mapper
     * @param docId              doc id
     * @param topicUrl            topic url
     * @return ics topic
     */
    public static IcsTopicDo getTopicDoByTopicUrl(IcsNaviTopicMetaMapper naviTopicMetaMapper, String docId, String topicUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("docId", docId);
        map.put("topicUrl", topicUrl);
        // No exception handling; a failing query propagates to the caller.
        return naviTopicMetaMapper.getTopicDoByTopicUrl(map);
    }

    /**
     * getTopicByReTopic
     *
     * @param naviTopicMetaMapper mapper
     * @param docId              doc id
     * @param topicId             topic id
     * @param reTopic             reTopic
     * @return ics topic
     */
    public static IcsTopicDo getTopicByReTopic(IcsNaviTopicMetaMapper naviTopicMetaMapper, String docId, String topicId, String reTopic) {
        Map<String, Object> map = new HashMap<>();
        map.put("docId", docId);
        map.put("topicId", topicId);
        // The lowercase "retopic" key is what the mapping reads, matching the key the topic
        // handler uses for the same filter.
        map.put("retopic", reTopic);
        return naviTopicMetaMapper.getTopicByReTopic(map);
    }
}
