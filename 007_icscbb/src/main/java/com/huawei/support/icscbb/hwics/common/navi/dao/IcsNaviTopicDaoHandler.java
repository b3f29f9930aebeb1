/*
 * Static helpers that run topic-table statements through an IcsNaviTopicMapper passed in by the
 * caller, and that read navigation topics from a pid XML file with SAX. The table methods create
 * the table and its index, insert one topic or a batched list, delete, count and query by
 * document, topic and pid ids, handing most parameters to the mapper in maps whose keys the
 * mapping statements must use. Most of them catch Spring and MyBatis data exceptions, log them and
 * return null, 0 or nothing, so callers must check for null. The XML methods each build an event
 * listener, run it through the shared parseXml, and read the listener's collected result only when
 * that parse returned true. Apart from the logger, no state is kept between calls.
 */
package com.huawei.support.icscbb.hwics.common.navi.dao;

import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.mapper.IcsNaviTopicMapper;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.xml.sax.XmlSaxParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.PersistenceException;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.dao.DataIntegrityViolationException;
import org.xml.sax.SAXException;

/**
 * ICSTOPIC表操作
 *
 */
public class IcsNaviTopicDaoHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviTopicDaoHandler.class);

    /**
     * create table.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     */
    public static void createNaviTopicTb(IcsNaviTopicMapper icsNaviTopicMapper) {
        // The index statement runs only after the table statement succeeds: if creating the table
        // throws, for example because it already exists, the index call is skipped as well. The
        // failure is only logged as a warning and the caller goes on.
        try {
            icsNaviTopicMapper.createNaviTopicTb();
            icsNaviTopicMapper.createNaviTopicTbIndex();
        } catch(DataIntegrityViolationException | MyBatisSystemException | PersistenceException e) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Table 'ICSTOPIC' already exists or create error.", e);
        }
    }

    /**
     * Add a piece of navigation topic data.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param naviTopic topicdto
     */
    public static void addNaviTopic(IcsNaviTopicMapper icsNaviTopicMapper, IcsTopicDo naviTopic) {
        try {
            // The insert statement receives the topic under the key "topic", so the mapping must
            // refer to its fields through that name.
            Map<String, Object> map = new HashMap<>(2);
            map.put("topic", naviTopic);
            icsNaviTopicMapper.addNaviTopic(map);
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            // An insert failure is only logged, so the caller cannot tell whether the row was
            // written.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AddNaviTopic error.", e);
        }
    }

    /**
     * Batch add navigation topic data.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param naviTopics topicdto list
     */
    public static void addNaviTopics(IcsNaviTopicMapper icsNaviTopicMapper, List<IcsTopicDo> naviTopics) {
        if(CollectionUtils.isEmpty(naviTopics)) {
            return;
        }
        // Batch size for the loop below. For 450 topics the loop sends 0–200 and 200–400, and the
        // tail batch is 400–450. For exactly 400 topics the loop sends 0–200, and the tail batch
        // is 200–400.
        int SIZE = 200;
        int listSize = naviTopics.size();
        int index = 1;
        List<IcsTopicDo> tempList;
        // A failing batch stops the rest. Batches already sent are not undone here, and the error
        // is logged and passed on.
        try {
            // The comparison is strict, so the loop stops while at least one element is still left
            // for the tail batch. It never sends every element itself.
            while(listSize > SIZE * index) {
                // subList returns a view backed by naviTopics, so the caller must not add to or
                // remove from that list while this method runs.
                tempList = naviTopics.subList(SIZE * (index - 1), SIZE * index);
                icsNaviTopicMapper.addNaviTopics(tempList);
                index++;
            }
            // Last batch.
            tempList = naviTopics.subList(SIZE * (index - 1), listSize);
            if(!tempList.isEmpty()) {
                icsNaviTopicMapper.addNaviTopics(tempList);
            }
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "AddNaviTopics error.", e);
            // This method rethrows, unlike the other mapper methods here, so a caller of a batch
            // insert sees the failure.
            throw e;
        }
    }

    /**
     * delete Topics by docId.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param docId
     */
    public static void deleteNaviTopics(IcsNaviTopicMapper icsNaviTopicMapper, String docId) {
        try {
            // Delete failures are logged and swallowed; the method gives no sign that the rows
            // were removed.
            icsNaviTopicMapper.deleteNaviTopics(docId);
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "deleteNaviTopics Error.", e);
        }
    }

    /**
     * getTopicsCount by docId.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param docId
     * @return count
     */
    public static int getTopicsCount(IcsNaviTopicMapper icsNaviTopicMapper, String docId) {
        // Stays 0 when the query throws, so a failed count looks the same as a document with no
        // topics.
        int count = 0;
        try {
            count = icsNaviTopicMapper.getTopicsCount(docId);
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "deleteNaviTopics Error.", e);
        }
        return count;
    }

    /**
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     */
    public static void deleteAll(IcsNaviTopicMapper icsNaviTopicMapper) {
        try {
            // updateSeq runs only if deleteAll succeeded; if either statement throws, the error is
            // logged and nothing is rethrown.
            icsNaviTopicMapper.deleteAll();
            icsNaviTopicMapper.updateSeq();
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "IcsNaviTopicMapper deleteAll Error.", e);
        }
    }

    /**
     * getNaviTopic.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param docId
     * @param topicId
     * @return topicdto
     */
    public static IcsTopicDo getNaviTopic(IcsNaviTopicMapper icsNaviTopicMapper, String docId, String topicId) {
        IcsTopicDo moduleTopicDto = null;
        Map<String, Object> map = new HashMap<>(4);
        // A blank document id or topic id returns null without touching the database.
        if(StringUtils.isAnyBlank(docId, topicId)) {
            return moduleTopicDto;
        }
        map.put("topicId", topicId);
        map.put("docId", docId);
        List<IcsTopicDo> naviTopics = null;
        try {
            // The same getNaviTopics statement serves the list methods below; the map's keys
            // decide which filters it applies.
            naviTopics = icsNaviTopicMapper.getNaviTopics(map);
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getNaviTopicWithFilter Error.", e);
        }
        if(CollectionUtils.isNotEmpty(naviTopics)) {
            // Only the first matching row is kept, so the order the query returns decides which
            // topic wins when several match.
            moduleTopicDto = naviTopics.get(0);
        }
        return moduleTopicDto;
    }

    /**
     * get topic list by doc id.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param docId
     * @param pidId
     * @return topicdto list
     */
    public static List<IcsTopicDo> getTopicPidsByDocId(IcsNaviTopicMapper icsNaviTopicMapper, String docId, String pidId) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("docId", docId);
        // The string flag "true" selects the pid branch of the shared query; getTopicsByDocId
        // passes "false" instead.
        map.put("topicPid", "true");
        if(StringUtils.isNotBlank(pidId)) {
            // The pidId key is added only when it is non-blank, so for a blank pid the key is
            // absent from the map.
            map.put("pidId", pidId);
        }
        List<IcsTopicDo> naviTopicsWithFilter = null;
        try {
            naviTopicsWithFilter = icsNaviTopicMapper.getNaviTopics(map);
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getTopicPidsByDocId Error.", e);
        }
        // Null when the query throws; otherwise this is whatever list the mapper returned.
        return naviTopicsWithFilter;
    }

    /**
     * get topic list by doc id.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param docId
     * @param pidId
     * @param retopic
     * @return topicdto list
     */
    public static List<IcsTopicDo> getTopicsByDocId(IcsNaviTopicMapper icsNaviTopicMapper, String docId, String pidId,
                                                    String retopic) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("docId", docId);
        map.put("topicPid", "false");
        // retopic is put into the map even when it is null.
        map.put("retopic", retopic);
        if(StringUtils.isNotBlank(pidId)) {
            map.put("pidId", pidId);
        }
        List<IcsTopicDo> naviTopicsWithFilter = null;
        try {
            naviTopicsWithFilter = icsNaviTopicMapper.getNaviTopics(map);
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "getTopicsByDocId Error.", e);
        }
        return naviTopicsWithFilter;
    }

    /**
     * 获取单个topic.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param docId
     * @param pidId
     * @param topicId
     * @param topicUrl
     * @return topicdto
     */
    public static IcsTopicDo getOneTopicInNavi(IcsNaviTopicMapper icsNaviTopicMapper, String docId, String pidId,
                                               String topicId, String topicUrl) {
        IcsTopicDo topic = null;
        try {
            // All four arguments go to the mapper unchecked; the result is null when the query
            // throws or finds no row.
            topic = icsNaviTopicMapper.getOneTopicInNavi(docId, pidId, topicId, topicUrl);
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "icsNaviTopicMapper.getOneTopicInNavi Error", e);
        }
        return topic;
    }

    /**
     * get pid list by doc id.
     *
     * @param icsNaviTopicMapper IcsNaviTopicMapper
     * @param docId
     * @return string list.
     */
    public static List<String> getPidsByDocId(IcsNaviTopicMapper icsNaviTopicMapper, String docId) {
        if(StringUtils.isBlank(docId)) {
            // A blank docId gives a new, modifiable empty list, but a failed query gives null, so
            // callers must handle both.
            return new ArrayList<>();
        }
        List<String> pids = null;
        try {
            pids = icsNaviTopicMapper.getPidsByDocId(docId);
        } catch(DataIntegrityViolationException | MyBatisSystemException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "icsNaviTopicMapper.getPidsByDocId Error", e);
        }
        return pids;
    }

    /**
     * getNaviByPosition.
     *
     * @param pidXmlPath
     * @param naviPositions
     * @return topicdto
     */
    public static List<IcsTopicDo> getNaviByPosition(String pidXmlPath, String naviPositions) {
        // 基于SAX方式将pid解析
        IcsNaviHandler naviHandler = new IcsNaviHandler(naviPositions);
        // If the file cannot be opened or parsed, the result is an immutable empty list, not the
        // partial list the listener may have collected.
        if(parseXml(naviHandler, pidXmlPath)) {
            return naviHandler.getIcsTopicDoList();
        }
        return Collections.emptyList();
    }

    /**
     * getNaviListByPidXmlPath.
     *
     * @param pidXmlPath
     * @return topicdto
     */
    public static List<IcsTopicDo> getNaviListByPidXmlPath(String pidXmlPath) {
        // SAX解析
        IcsPortalNaviHandler naviHandler = new IcsPortalNaviHandler();
        // Same gate as getNaviByPosition, with a listener that takes no position filter.
        if(parseXml(naviHandler, pidXmlPath)) {
            return naviHandler.getIcsTopicDoList();
        }
        return Collections.emptyList();
    }

    /**
     * getCountByPosition.
     *
     * @param pidXmlPath
     * @param naviPositions
     * @return count
     */
    public static int getCountByPosition(String pidXmlPath, String naviPositions) {
        IcsNaviCountHandler naviHandler = new IcsNaviCountHandler(naviPositions);
        // On a parse failure this returns 0, which looks the same as a file with no matching
        // entries.
        if(parseXml(naviHandler, pidXmlPath)) {
            return naviHandler.getCount();
        }
        return 0;
    }

    /**
     * parseXml.
     *
     * @param eventListener
     * @param naviXmlPath
     * @return boolean true/false
     */
    private static boolean parseXml(EventListener eventListener, String naviXmlPath) {
        // 基于SAX方式进行解析
        XmlSaxParser xmlSaxParser = new XmlSaxParser(eventListener, new ParserContext());
        // Try-with-resources closes the stream even when parsing throws. A missing or unreadable
        // file makes openInputStream throw IOException, which takes the same false path as a SAX
        // error.
        try(FileInputStream fileInputStream = FileUtils.openInputStream(FileUtils.getFile(naviXmlPath))) {
            SAXParserUtils.parseXml(fileInputStream, xmlSaxParser);
        } catch(SAXException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Ics Navi Parse fail.", e);
            return false;
        }
        return true;
    }

    /**
     * ModuleTopic unique query method.
     *
     * @param icsNaviTopicMapper mapper
     * @param docId docId
     * @param pidId pidId
     * @return topic ids
     */
    public static List<String> getTopicIds(IcsNaviTopicMapper icsNaviTopicMapper, String docId, String pidId) {
        Map<String, Object> map = new HashMap<>();
        // Blank ids return an immutable empty list. Past this check, mapper exceptions are not
        // caught here and reach the caller.
        if(StringUtils.isAnyBlank(docId, pidId)) {
            return Collections.emptyList();
        }
        map.put("pidId", pidId);
        map.put("docId", docId);
        return icsNaviTopicMapper.getTopicIds(map);
    }

    /**
     * get one topic
     *
     * @param icsNaviTopicMapper mapper
     * @param docId              doc id
     * @param pidId              pid id
     * @param topicId            topic id
     * @return ics topic
     */
    public static IcsTopicDo getOneTopicInNaviByTopicId(IcsNaviTopicMapper icsNaviTopicMapper, String docId, String pidId, String topicId) {
        // No argument checks and no exception handling, so any mapper exception reaches the
        // caller.
        return icsNaviTopicMapper.getOneTopicInNaviByTopicId(docId, pidId, topicId);
    }
}
