/*
 * Builds one Lucene document for a topic of an ICS library and adds it to the task's index
 * manager, and is meant to run as a task on its own thread. run fills the document in a fixed
 * order: topic metadata and parsed content, then pid metadata, then the library profile. The
 * document is indexed only when both metadata lookups succeed. The topic's library path is
 * resolved from the main library or one of its related libraries by the context's refDocId. In
 * every case the finally step registers the index manager under that refDocId and releases one
 * semaphore permit.
 */
package com.huawei.support.icscbb.commonsearch.index.core;

import static com.huawei.support.icscbb.commonsearch.index.util.IndexMetaUtils.addProfileToDocument;
import static com.huawei.support.icscbb.commonsearch.index.util.IndexMetaUtils.addToDocument;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsRelationDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaDo;
import com.huawei.support.icscbb.commonsearch.index.entity.PropertyDo;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.PidMetaHandler;
import com.huawei.support.icscbb.commonsearch.index.listener.impl.TopicMetaHandler;
import com.huawei.support.icscbb.commonsearch.index.manager.IcsIndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.ParserFactory;
import com.huawei.support.icscbb.commonsearch.index.template.help.SemaphoreHandler;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.document.Document;

/**
 * Lombok generates a chained setter for each field. All of them are used without null checks, so
 * each must be set before run.
 */
@Setter
@Accessors(chain = true)
public class IcsTaskThread implements Runnable {

    private static final CommonLogger LOGGER = CommonLoggerFactory
            .getLogger(IcsTaskThread.class);
    /**
     * Property keys with this prefix count as topic index terms. The same prefix also builds the
     * default filter fields added when a topic has no such key.
     */
    private static final String INDEX_TERM_START_TOPIC_TAG = "tt_";

    private IndexManager indexManager;

    private ParserContext parserContext;

    private PidMetaHandler pidMetaHandler;

    private TopicMetaHandler topicMetaHandler;

    private IcsIndexManagerHandler icsIndexManagerHandler;

    private HwIcsLibDo hwIcsLibDo;

    private SemaphoreHandler semaphoreHandler;

    @Override
    public void run() {
        try {
            Document document = new Document();
            // If either step returns false, the partly filled document is abandoned and nothing is
            // indexed for this topic.
            if (!addTopicMetaInfo(document)) {
                return;
            }

            if (!addPidMetaInfo(document)) {
                return;
            }

            addProfileToDocument(hwIcsLibDo, document);
            indexManager.addDocument(document);
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Add index error.", e);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Parse topic or create index error.", e);
        } finally {
            // This runs after early returns too, so every task registers its index manager and
            // gives back its permit.
            icsIndexManagerHandler.add(
                    parserContext.getStringValue("refDocId"),
                    indexManager);
            semaphoreHandler.release();
        }
    }

    /*
     * 解析主题元数据及主题内容
     */
    private boolean addTopicMetaInfo(Document document) {
        String topicId = parserContext.getStringValue("id");
        String refDocId = parserContext.getStringValue("refDocId");
        // Topic metadata is looked up by the referenced document id together with the topic id.
        MetaDo topicMetaDo = topicMetaHandler.query(refDocId, topicId);
        Optional<String> urlOption = Optional.ofNullable(topicMetaDo)
                .map(MetaDo::getUrl)
                .filter(StringUtils::isNotBlank);
        // A missing metadata entry and a blank url are treated alike: the topic is skipped with a
        // warning.
        if (!urlOption.isPresent()) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Topic meta or url is not configured.");
            return false;
        }

        String url = urlOption.get();
        addToDocument("t_id", topicId, document);
        addToDocument("t_url", url, document);
        addToDocument("t_position", parserContext.getStringValue("position"), document);
        addToDocument("t_topicpath", parserContext.getStringValue("path"), document);

        // 解析内容，提取标题内容
        String libPath = getLibPathOfTopic(refDocId);
        // The topic file sits under "resources/" within the library path. That path is "" when
        // refDocId matches no known library.
        String resRelativeUrl = "resources/" + url;
        DocumentParser documentParser = ParserFactory
                .getInstance()
                .get("hwicstask", IndexUtils.getDocType(libPath, resRelativeUrl));
        // The t_ fields added above are not removed, but run discards the document when this
        // returns false.
        if (documentParser == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not get parser, topicUrl:{0}", url);
            return false;
        }

        documentParser
                .extract(libPath, resRelativeUrl, parserContext.getStringValue("name"))
                .forEach(document::add);
        addRefInfo(document);
        addIndexFieldToDocument(topicMetaDo, document, true);
        return true;
    }

    /**
     * 给文档添加父文档相关信息
     */
    private void addRefInfo(Document document) {
        // split drops trailing empty strings. For example, "A,B," gives [A, B], while "" gives one
        // empty id.
        String[] parentDocIds = parserContext.getStringValue("parentDocIds").split(",");
        // The array is empty only when the value contains nothing but commas, such as ",,".
        if (ArrayUtils.isEmpty(parentDocIds)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Exception doc, not exist refDocId.");
            return;
        }

        // The first id becomes the refflag, and every id, the first included, is added as
        // s_reldocid. For example, "A,B" gives refflag A and s_reldocid A and B.
        addToDocument("refflag", parentDocIds[0], document);
        Arrays.stream(parentDocIds)
                .forEach(docId -> addToDocument("s_reldocid", docId, document));
    }

    private String getLibPathOfTopic(String refDocId) {
        // The comparison is case-sensitive; the main library wins over a related library with the
        // same docId.
        if (Strings.CS.equals(hwIcsLibDo.getDocId(), refDocId)) {
            return hwIcsLibDo.getPath();
        }

        List<HwIcsRelationDo> relationLibInfos = Optional.ofNullable(hwIcsLibDo.getRelationLibInfos())
                .orElse(new ArrayList<>());
        for (HwIcsRelationDo relationLibInfo : relationLibInfos) {
            if (Strings.CS.equals(relationLibInfo.getDocId(), refDocId)) {
                return relationLibInfo.getPath();
            }
        }
        return "";
    }

    private boolean addPidMetaInfo(Document document) {
        String pid = parserContext.getStringValue("pid");
        // Pid metadata is keyed by the context's "docId" value, not by the "refDocId" used for the
        // topic lookup.
        String refDocId = parserContext.getStringValue("docId");
        MetaDo metaDo = pidMetaHandler.query(refDocId, pid);
        if (Objects.isNull(metaDo)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Pid meta is not configured.Pid:{0}", pid);
            return false;
        }
        addToDocument("p_id", metaDo.getId(), document);
        addToDocument("p_name", metaDo.getName(), document);
        addIndexFieldToDocument(metaDo, document, false);
        return true;
    }

    /**
     * Every property is added as a field, in list order, and the loop also notes whether any key
     * starts with the topic-term prefix.
     */
    private void addIndexFieldToDocument(MetaDo metaDo, Document document, boolean isTopic) {
        List<PropertyDo> propertyDoList = Optional.ofNullable(metaDo.getPropertyDoList())
                .orElse(new ArrayList<>());
        boolean exist = false;
        for (PropertyDo propertyDo : propertyDoList) {
            if (!exist && Strings.CS.startsWith(propertyDo.getKey(), INDEX_TERM_START_TOPIC_TAG)) {
                exist = true;
            }
            addToDocument(propertyDo.getKey(), propertyDo.getValue(), document);
        }
        // This applies only to topics without their own term keys. Each filter meta id of the
        // library then yields a catch-all field; for example, filter id "Product" adds tt_product
        // with value "all".
        if (isTopic && !exist) {
            Optional.ofNullable(hwIcsLibDo.getFilterMetaIds()).orElse(Collections.emptyList())
                    .forEach(filterMetaId -> addToDocument(
                            INDEX_TERM_START_TOPIC_TAG + StringUtils.toRootLowerCase(filterMetaId),
                            "all",
                            document));
        }
    }
}
