/*
 * Builds Lucene documents for one navigation topic of a help library and adds them to the task's
 * index manager, and is meant to run as a task on its own thread. run reads the topic from the
 * parser context into a navigation DTO, using the VF layout or the HDX layout according to the
 * library flag. It then works out which library owns the topic, and either splits a large page
 * into many documents or parses the topic into one document that carries library, topic and
 * content fields. Whatever happens, the finally step hands the index manager to the index handler,
 * refreshes index info and releases one semaphore permit.
 */
package com.huawei.support.icscbb.commonsearch.index.core;

import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxNaviDto;
import com.huawei.support.icscbb.commonsearch.index.manager.HdxIndexManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.ParserFactory;
import com.huawei.support.icscbb.commonsearch.index.parser.html.HdxHtmlDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.template.help.IndexInfoManagerHandler;
import com.huawei.support.icscbb.commonsearch.index.template.help.SemaphoreHandler;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import java.util.List;

import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;

/**
 * Lombok generates a chained setter for each field. indexManager and the three handlers are used
 * without null checks, so they must be set before run.
 */
@Setter
@Accessors(chain = true)
public class HdxTaskThread implements Runnable{

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxTaskThread.class);

    private IndexManager indexManager;

    private ParserContext parserContext;

    private HdxIndexManagerHandler hdxIndexManagerHandler;

    private HdxLibDo hdxLibDo;

    private SemaphoreHandler semaphoreHandler;

    private IndexInfoManagerHandler indexInfoManagerHandler;

    @Override
    public void run() {
        try {
            // Returning here still runs the finally block, which registers the index manager under
            // an empty docId and releases the permit.
            if (hdxLibDo == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "HdxTaskThread hdxLibDo is null.");
                return;
            }

            // The DTO is null only when parserContext is null; any other context yields a DTO,
            // possibly with null fields.
            HdxNaviDto hdxNaviDto = hdxLibDo.isVf()
                    ? generateVfNaviDto(parserContext) : generateHdxNaviDto(parserContext);
            if (hdxNaviDto == null) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "HdxTaskThread construct naviDto null.");
                return;
            }

            HdxLibDo actualHdxLibDo = hdxLibDo;
            // An HDX topic may belong to a related library, looked up by libId joined to version.
            // For example, libId "L1" and version "2.0" give the key "L12.0". Unknown keys fall
            // back to hdxLibDo.
            if (!hdxLibDo.isVf()) {
                actualHdxLibDo = getHdxLibInfoMap(hdxNaviDto.getLibId() + hdxNaviDto.getLibV());
            }

            String isLargePage = parserContext.getStringValue("isLargePage");

            // Each extracted field list becomes its own document with library, id and url fields.
            // The topic type passed is "", so HDX pages get no topictype field. A final marker
            // document holding only t_title "largePage" is then added, and the single-document
            // path is skipped.
            if (StringUtils.equals(isLargePage, "1")) {
                HdxHtmlDocumentParser hdxHtmlDocumentParser = new HdxHtmlDocumentParser();
                List<List<Field>> multiDocuments = hdxHtmlDocumentParser.extractLargePageContent(actualHdxLibDo.getPath(),
                        "resources/" + hdxNaviDto.getUrl(), hdxNaviDto.getTopicPath(), hdxNaviDto.getTopicType());
                for (List<Field> multiDocument : multiDocuments) {
                    Document document = new Document();
                    addLibInfo(actualHdxLibDo, document);
                    addOtherFields(hdxNaviDto, "", document);
                    multiDocument.forEach(field -> document.add(field));
                    indexManager.addDocument(document);
                }
                Document document = new Document();
                document.add(IndexUtils.getField("t_title", "largePage", Field.Store.YES,
                        TextField.class.getSimpleName()));
                indexManager.addDocument(document);
                return;
            }

            Document document = new Document();
            addLibInfo(actualHdxLibDo, document);
            // The document is indexed only when base info succeeds, meaning non-blank content or a
            // VF .chm topic; otherwise it is dropped and resources are still released.
            if (addTopicBaseInfo(actualHdxLibDo, hdxNaviDto, document)) {
                addOtherFields(hdxNaviDto, hdxNaviDto.getTopicType(), document);
                addToDocument("navipath", hdxNaviDto.getTopicPath(), document);
                indexManager.addDocument(document);
            }
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Add index error.", e);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Hdx Parse topic or create index error.", e);
        } finally {
            updateAndReleaseResources();
        }
    }

    /**
    * 更新HDX文档索引、更新HDX文档索引信息、回收信号量资源
    */
    private void updateAndReleaseResources() {
        try {
            // An empty docId is registered when hdxLibDo is missing. The permit is released after
            // the index and index info have been handed over, even when that hand-over fails.
            hdxIndexManagerHandler.add(hdxLibDo == null ? "" : hdxLibDo.getDocId(), indexManager);
            indexInfoManagerHandler.update();
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Hdx index info update fail, docId[{0}]", e,
                    hdxLibDo.getDocId());
        } finally {
            semaphoreHandler.release();
        }
    }

    /**
     * Topic type "0" reads the full topic from the context, and "1" takes library id and version
     * from hdxLibDo plus only the url. Any other value returns an empty DTO rather than null, so
     * run carries on with null fields.
     */
    private HdxNaviDto generateHdxNaviDto(ParserContext paramParserContext) {
        if (paramParserContext == null) {
            return null;
        }
        String topicType = paramParserContext.getStringValue("topicType");
        HdxNaviDto hdxNaviDto = new HdxNaviDto();
        if (StringUtils.equals("0", topicType)) {
            hdxNaviDto.setId(paramParserContext.getStringValue("id"));
            hdxNaviDto.setTitle(paramParserContext.getStringValue("txt"));
            hdxNaviDto.setLibId(paramParserContext.getStringValue("libId"));
            hdxNaviDto.setLibV(paramParserContext.getStringValue("libVersion"));
            hdxNaviDto.setUrl(paramParserContext.getStringValue("url"));
            hdxNaviDto.setTopicType("0");
            hdxNaviDto.setTopicPath(paramParserContext.getStringValue("topicPath"));
        }
        if (StringUtils.equals("1", topicType)) {
            hdxNaviDto.setLibId(this.hdxLibDo.getLibId());
            hdxNaviDto.setLibV(this.hdxLibDo.getLibV());
            hdxNaviDto.setUrl(paramParserContext.getStringValue("url"));
            hdxNaviDto.setTopicType("1");
        }
        return hdxNaviDto;
    }

    /**
     * topicPath is the library path followed by the url, which is why VF parsing later passes an
     * empty library path.
     */
    private HdxNaviDto generateVfNaviDto(ParserContext paramParserContext) {
        if (paramParserContext == null) {
            return null;
        }
        HdxNaviDto vfNaviDto = new HdxNaviDto();
        vfNaviDto.setId(paramParserContext.getStringValue("id"));
        vfNaviDto.setTitle(paramParserContext.getStringValue("txt"));
        vfNaviDto.setUrl(paramParserContext.getStringValue("url"));
        vfNaviDto.setIsFolder(paramParserContext.getStringValue("isFolder"));
        vfNaviDto.setLibId(paramParserContext.getStringValue("libId"));
        vfNaviDto.setPosition(paramParserContext.getStringValue("position"));
        vfNaviDto.setTopicPath(hdxLibDo.getPath() + paramParserContext.getStringValue("url"));
        return vfNaviDto;
    }

    /**
     * Resolves a key to a library: hdxLibDo itself when the key matches its own id and version,
     * otherwise an entry of its related-library map, falling back to hdxLibDo when no entry
     * exists.
     */
    public HdxLibDo getHdxLibInfoMap(String mapKey) {
        if (StringUtils.equals(mapKey, hdxLibDo.getLibId() + hdxLibDo.getLibV())) {
            return hdxLibDo;
        }
        HdxLibDo actualHdxLibDo = hdxLibDo.getHdxLibInfoMap().get(mapKey);
        if (actualHdxLibDo == null) {
            return hdxLibDo;
        }
        return actualHdxLibDo;
    }

    /**
     * The docId, libId, version and name come from the resolved library, while product, language,
     * index language and issue date always come from the outer hdxLibDo.
     */
    private void addLibInfo(HdxLibDo actualHdxLibDo, Document document) {
        addToDocument("docId", actualHdxLibDo.getDocId(), document);
        addToDocument("libId", actualHdxLibDo.getLibId(), document);
        addToDocument("libVer", actualHdxLibDo.getLibV(), document);
        addToDocument("libName", actualHdxLibDo.getLibName(), document);
        addToDocument("productName", hdxLibDo.getProductName(), document);
        addToDocument("productV", hdxLibDo.getProductV(), document);
        addToDocument("language", hdxLibDo.getLanguage(), document);
        addToDocument("indexLang", hdxLibDo.getIndexLang(), document);
        addToDocument("issueDate", hdxLibDo.getIssueDate(), document);
    }

    private boolean addTopicBaseInfo(HdxLibDo actualHdxLibDo, HdxNaviDto naviDto, Document document) {
        return actualHdxLibDo.isVf() ? addVfTopicBaseInfo(naviDto, document)
                : addHdxTopicBaseInfo(actualHdxLibDo, naviDto, document);
    }

    /**
     * The topic is read from "resources/" plus the url inside the library path. Success means the
     * first t_content field exists and is not blank.
     */
    private boolean addHdxTopicBaseInfo(HdxLibDo actualHdxLibDo, HdxNaviDto naviDto, Document document) {
        String topicInZipPath = "resources/" + naviDto.getUrl();
        addTitleAndContent(actualHdxLibDo.getPath(), topicInZipPath, naviDto.getTitle(), document);
        IndexableField field = document.getField("t_content");
        return field != null && !StringUtils.isBlank(field.stringValue());
    }

    private boolean addVfTopicBaseInfo(HdxNaviDto naviDto, Document document) {
        // Folder entries are never indexed.
        if (StringUtils.equals(naviDto.getIsFolder(), "1")) {
            return false;
        }

        String docType = IndexUtils.getDocType("", naviDto.getTopicPath());
        // A .chm topic skips content extraction and is indexed with a title only. A blank title
        // falls back to the value IndexUtils.getFileNameNotSuffix gives for the topic path. The
        // suffix match ignores case.
        if (StringUtils.equalsIgnoreCase(docType, ".chm")) {
            String docTitle = StringUtils.defaultIfBlank(naviDto.getTitle(),
                    IndexUtils.getFileNameNotSuffix(naviDto.getTopicPath()));
            document.add(IndexUtils.getField("t_title", docTitle, Field.Store.YES, TextField.class.getSimpleName()));
            return true;
        }

        addTitleAndContent("", naviDto.getTopicPath(), naviDto.getTitle(), document);
        IndexableField field = document.getField("t_content");
        return field != null && !StringUtils.isBlank(field.stringValue());
    }

    /**
     * The parser is chosen by the "hdxtask" key and the detected document type. When none exists,
     * nothing is added, so the caller finds no t_content and drops the document.
     */
    private void addTitleAndContent(String libPath, String topicPath, String title,
            Document document) {
        String docType = IndexUtils.getDocType(libPath, topicPath);
        DocumentParser documentParser = ParserFactory.getInstance().get("hdxtask", docType);
        if (documentParser == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not get parser, topicUrl:{0}-{1}",
                    topicPath, docType);
            return;
        }
        List<Field> extractList = documentParser.extract(libPath, topicPath, title);
        extractList.forEach(document::add);
    }

    /**
     * The topic id is stored twice: once as text and once as an untokenized StringField under
     * topicidstring.
     */
    private void addOtherFields(HdxNaviDto naviDto, String topicType, Document document) {
        addToDocument("topicid", naviDto.getId(), document);
        addToDocument("topicidstring", naviDto.getId(), document, StringField.class.getSimpleName());
        addToDocument("topicurl", naviDto.getUrl(), document);
        // This checks the outer hdxLibDo's VF flag, not the resolved library's. VF documents get
        // folder, position and a fixed res_type, and never get a topictype field.
        if (hdxLibDo.isVf()) {
            addToDocument("is_folder", naviDto.getIsFolder(), document);
            addToDocument("navi_position", naviDto.getPosition(), document);
            addToDocument("res_type", "VF", document);
            return;
        }

        if (StringUtils.isBlank(topicType)) {
            return;
        }
        addToDocument("topictype", topicType, document);
    }

    private void addToDocument(String key, String value, Document document) {
        addToDocument(key, value, document, TextField.class.getSimpleName());
    }

    /**
     * Only a blank key is skipped. The value is passed to IndexUtils.getField as is, along with
     * the simple class name of the field type to create.
     */
    private void addToDocument(String key, String value, Document document, String className) {
        if (StringUtils.isBlank(key)) {
            return;
        }
        document.add(IndexUtils.getField(key, value, Field.Store.YES, className));
    }
}
