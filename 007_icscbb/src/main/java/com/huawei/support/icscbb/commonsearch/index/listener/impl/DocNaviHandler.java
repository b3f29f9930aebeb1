/*
 * Parses a library's document-navigation XML with SAX and indexes its entries as Lucene documents.
 * invoke sends each start element to a node parser chosen by element name, and invokeAfter undoes
 * that parser's path push when the element ends, so navPathStack always holds the path to the
 * current node. Static and dynamic doc nodes resolve metadata through PidMetaHandler, build a
 * PidDo whose path is the joined stack, and index a "pid" document for it at once. Up to four
 * PidDos are also kept and written as JSON fields of one "docNav" summary document, which parser
 * adds once the whole file has been read.
 */
package com.huawei.support.icscbb.commonsearch.index.listener.impl;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsRelationDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaExtDo;
import com.huawei.support.icscbb.commonsearch.index.entity.PidDo;
import com.huawei.support.icscbb.commonsearch.index.util.IndexMetaUtils;
import com.huawei.support.icscbb.commonsearch.lucene.index.exception.IndexException;
import com.huawei.support.icscbb.commonsearch.lucene.index.service.IndexManager;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;
import com.huawei.support.icscbb.util.xml.sax.SAXParserUtils;
import com.huawei.support.icscbb.util.xml.sax.XmlSaxParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;
import java.util.function.BiConsumer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.document.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 文档导航file处理器
 * 
 */
public class DocNaviHandler implements EventListener {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DocNaviHandler.class);

    /**
     * 文档导航文件路径
     */
    private static final String DOC_NAV_PATH_FORMAT = "resources/infocenter_service/metadata/%s.xml";

    /**
     * 文档类型字段
     */
    private static final String INDEX_DOCUMENT_TYPE = "type";

    /**
     * 一个文档最大关联次数
     */
    private static final int MAX_PID_NUM = 4;

    /**
     * Source of all metadata lookups: ext metadata by p_id, the related library by intergration
     * id, and p_ids by metadata value.
     */
    private final PidMetaHandler pidMetaHandler;

    /**
     * Receives every per-p_id document during the parse and the summary document after it.
     */
    private final IndexManager indexManager;

    /**
     * Library being indexed; supplies the zip path, the default target doc id, the docId of every
     * PidDo and the profile fields.
     */
    private final HwIcsLibDo hwIcsLibDo;

    /**
     * 关联p_id对象列表
     */
    private final List<PidDo> pidDos = new ArrayList<>();

    /**
     * 导航树级别stack
     */
    private final Stack<String> navPathStack = new Stack<>();

    /**
     * 记录每个已开始节点是否有处理器
     */
    private final Stack<Boolean> handledStack = new Stack<>();

    /**
     * Taken from the docNav node's type attribute; it becomes the summary title and the root path
     * segment.
     */
    private String docNavName;

    /**
     * Set from the parser argument and replaced by a non-blank id attribute on the docNav node.
     */
    private String docNavId;

    /**
     * Keys are element names, except that doc elements are keyed as "doc" plus their type, e.g.
     * docstatic or docdynamic.
     */
    private final Map<String, BiConsumer<String, Attributes>> nodeBiConsumerMap = getNodeBiConsumerMap();

    /**
     * Elements with no entry are still tracked on handledStack but never touch navPathStack; every
     * parser listed here leaves exactly one net entry on the path stack.
     */
    private Map<String, BiConsumer<String, Attributes>> getNodeBiConsumerMap() {
        Map<String, BiConsumer<String, Attributes>> functionMap = new HashMap<>();
        functionMap.put("docNav", this::parseDocNavNode);
        functionMap.put("navItem", this::parseNavItemNode);
        functionMap.put("docCategory", this::parseDocCategoryNode);
        functionMap.put("docstatic", this::parseDocStaticNode);
        functionMap.put("docdynamic", this::parseDocDynamicNode);
        return functionMap;
    }

    /**
     * Caps the summary list at MAX_PID_NUM: with seven matching docs, seven pid documents are
     * indexed but only the first four become pIdEntity fields.
     */
    private void addPidDo(PidDo pidDo) {
        if (pidDos.size() < MAX_PID_NUM) {
            pidDos.add(pidDo);
        }
    }

    public DocNaviHandler(PidMetaHandler pidMetaHandler, IndexManager indexManager, HwIcsLibDo hwIcsLibDo) {
        this.pidMetaHandler = pidMetaHandler;
        this.indexManager = indexManager;
        this.hwIcsLibDo = hwIcsLibDo;
    }

    /**
     * Reads resources/infocenter_service/metadata/<docNavId>.xml from the library zip; if the
     * entry is absent (null stream), nothing is indexed, not even the summary.
     */
    public void parser(String docNavId) {
        this.docNavId = docNavId;
        try (InputStream inputStream = ZipFilePool.getInputStream(hwIcsLibDo.getPath(),
                String.format(Locale.ROOT, DOC_NAV_PATH_FORMAT, docNavId))) {
            if (inputStream == null) {
                return;
            }
            // 解析metadata下的文档导航文件
            XmlSaxParser xmlSaxParser = new XmlSaxParser(this, new ParserContext());
            // The SAX callbacks fill navPathStack, docNavName and pidDos during this call, so the
            // summary built next sees the final values.
            SAXParserUtils.parseXml(inputStream, xmlSaxParser);
            // 创建文档导航文档
            indexManager.addDocument(getDocNavDocument());
        } catch (SAXException | IOException | IndexException e) {
            // Read, parse or index failures are logged and swallowed; pid documents added before
            // the failure are not removed here, and the summary is skipped.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create docNav index error.", e);
        }
    }

    /**
     * The summary carries the navigation title and id, one fastjson2-serialized pIdEntity per kept
     * PidDo, the docNav type and the library profile.
     */
    private Document getDocNavDocument() {
        Document document = new Document();

        IndexMetaUtils.addToDocument("t_title", docNavName, document);
        IndexMetaUtils.addToDocument("docnavid", docNavId, document);
        pidDos.forEach(pidDo -> IndexMetaUtils.addToDocument("pIdEntity", JSON.toJSONString(pidDo),
                document));
        IndexMetaUtils.addToDocument(INDEX_DOCUMENT_TYPE, "docNav", document);

        // 添加库的profile字段
        IndexMetaUtils.addProfileToDocument(hwIcsLibDo, document);
        return document;
    }

    /**
     * A doc element with a blank or missing type counts as static, so its key becomes docstatic;
     * type dynamic gives docdynamic, and the lookup is case-sensitive, so any other type value,
     * e.g. Dynamic, finds no parser.
     */
    @Override
    public void invoke(String name, Attributes attributes,
            ParserContext parserContext) {
        // 对doc节点做特殊处理
        String consumerKey = name;
        if (Strings.CS.equals(name, "doc")) {
            // 默认取static
            String type = StringUtils.defaultIfBlank(attributes.getValue("type"),
                    "static");
            consumerKey += type;
        }
        BiConsumer<String, Attributes> biConsumer = nodeBiConsumerMap.get(consumerKey);
        // Exactly one flag is pushed per start element, handled or not, so each end event pops its
        // own flag and removes a path segment only if this element added one.
        handledStack.push(biConsumer != null);
        if (biConsumer != null) {
            biConsumer.accept(name, attributes);
        }
    }

    /**
     * The empty checks keep an unmatched end event from throwing EmptyStackException on either
     * stack.
     */
    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
        // 节点结束时stack出栈
        boolean handled = !handledStack.isEmpty() && handledStack.pop();
        if (handled && CollectionUtils.isNotEmpty(navPathStack)) {
            navPathStack.pop();
        }
    }

    /**
     * 获取最外侧文档导航内容
     */
    private void parseDocNavNode(String name, Attributes attributes) {
        // The navigation name comes from the type attribute and is pushed as the first path
        // segment.
        docNavName = attributes.getValue("type");
        String docNavIdValue = attributes.getValue("id");
        if (StringUtils.isNotBlank(docNavIdValue)) {
            docNavId = docNavIdValue;
        }
        navPathStack.push(docNavName);
    }

    /**
     * 解析导航树navItem节点
     */
    private void parseNavItemNode(String name, Attributes attributes) {
        // A missing value attribute pushes null, which String.join renders as the text "null".
        navPathStack.push(attributes.getValue("value"));
    }

    /**
     * 解析导航树docCategory节点
     */
    private void parseDocCategoryNode(String name, Attributes attributes) {
        navPathStack.push(attributes.getValue("name"));
    }

    /**
     * 解析文档导航文件中静态节点
     */
    private void parseDocStaticNode(String name, Attributes attributes) {
        // Blank intergrationid and projectid are normalized to empty strings before the lookup;
        // when no ext metadata is found, the node only adds its name attribute to the path and no
        // pid document is created.
        String pid = attributes.getValue("id");
        String pName = attributes.getValue("name");
        String integrationId = StringUtils.defaultIfBlank(attributes.getValue("intergrationid"),
                "");
        String projectId = StringUtils.defaultIfBlank(attributes.getValue("projectid"),
                "");
        Optional<MetaExtDo> metaExtDoOpt = pidMetaHandler.queryExtMetaDo(hwIcsLibDo, pid, integrationId, projectId);
        if (!metaExtDoOpt.isPresent()) {
            navPathStack.push(pName);
            return;
        }
        // 取metadata文件中的名称
        MetaExtDo metaExtDo = metaExtDoOpt.get();
        // A name in the metadata overrides the node's name attribute for both the path segment and
        // the PidDo.
        Optional<String> nameOpt = Optional.ofNullable(metaExtDo.getMetaDo()).map(MetaDo::getName);
        if (nameOpt.isPresent()) {
            pName = nameOpt.get();
        }
        navPathStack.push(pName);
        // The name is pushed before createNavPath, so the path ends with this entry, e.g.
        // Guide>Install>Overview; docId is the current library and refDocId the library owning the
        // metadata.
        PidDo pidDo = PidDo.builder().id(pid).docId(hwIcsLibDo.getDocId()).name(pName).navPath(createNavPath())
                .refDocId(metaExtDo.getDocId()).build();
        createPidDocument(pidDo, metaExtDo.getMetaDo());

        // 记录关联的p_id对象
        addPidDo(pidDo);
    }

    /**
     * A failed pid index write is logged only; the parse continues and the entry is still added to
     * pidDos.
     */
    private void createPidDocument(PidDo pidDo, MetaDo metaDo) {
        Document pidDocument = getPidDocument(pidDo, metaDo);
        try {
            indexManager.addDocument(pidDocument);
        } catch (IndexException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create pid index error.", e);
        }
    }

    /**
     * refflag repeats the referenced doc id in a second field; any metadata properties are added
     * as extra fields under their own keys.
     */
    private Document getPidDocument(PidDo pidDo, MetaDo metaDo) {
        Document document = new Document();
        IndexMetaUtils.addToDocument("p_id", pidDo.getId(), document);
        IndexMetaUtils.addToDocument("t_title", pidDo.getName(), document);
        IndexMetaUtils.addToDocument("t_topicpath", pidDo.getNavPath(), document);
        IndexMetaUtils.addToDocument("s_reldocid", pidDo.getRefDocId(), document);
        IndexMetaUtils.addToDocument("refflag", pidDo.getRefDocId(), document);
        IndexMetaUtils.addToDocument(INDEX_DOCUMENT_TYPE, "pid", document);
        // 添加库的profile字段
        IndexMetaUtils.addProfileToDocument(hwIcsLibDo, document);
        if (metaDo != null) {
            // 添加属性字段
            metaDo.getPropertyDoList().forEach(
                    property -> IndexMetaUtils.addToDocument(property.getKey(),
                            property.getValue(), document));
        }
        return document;
    }

    /**
     * 解析文档导航文件中动态节点
     */
    private void parseDocDynamicNode(String name, Attributes attributes) {
        // 根据节点intergrationId和projectId对应到指定的库查询
        String integrationId = StringUtils.defaultIfBlank(attributes.getValue("intergrationid"),
                "");
        // 默认为当前库
        String targetDocId = hwIcsLibDo.getDocId();
        // A non-blank intergration id switches the target to the related library's doc id; if no
        // relation is found, it only warns and keeps the current library.
        if (StringUtils.isNotBlank(integrationId)) {
            String projectId = StringUtils.defaultIfBlank(attributes.getValue("projectid"),
                    "");
            Optional<HwIcsRelationDo> hwIcsRelationDoOptional = pidMetaHandler
                    .getLibByIntegrationId(hwIcsLibDo, integrationId, projectId);
            if (hwIcsRelationDoOptional.isPresent()) {
                targetDocId = hwIcsRelationDoOptional.get().getDocId();
            } else {
                CodeCCUtils.INSTANCE.warnLog(LOGGER, "not find relation lib\uff0c intergrationId-{0}.", integrationId);
            }
        }
        String includeMetaValueIds = attributes.getValue("includemetavalueid");
        // The early return still pushes "-1" so the handled end event has a segment of its own to
        // pop.
        if (StringUtils.isBlank(includeMetaValueIds)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Includemetavalueid is null.");
            navPathStack.push("-1");
            return;
        }
        // 按元数据值获取对应文档
        String[] bigTypeMetaValues = StringUtils.split(includeMetaValueIds, ";");

        // 结果倒序
        List<MetaDo> metaDoList = pidMetaHandler.queryPidByMetaValue(bigTypeMetaValues, Integer.MAX_VALUE);
        // includemetavalueid is split on semicolons, e.g. "a;;b" gives [a, b] since empty tokens
        // are dropped; the returned list is then reversed in place, which decides which matches
        // land in the four kept PidDos.
        Collections.reverse(metaDoList);
        for (MetaDo metaDo : metaDoList) {
            // 指定库下的p_id才输出
            if (!Strings.CI.equals(targetDocId, metaDo.getDocId())) {
                continue;
            }
            // Each match is pushed only while its path is built and popped after, so siblings get
            // paths like Root>Cat>DocA and Root>Cat>DocB instead of nesting.
            navPathStack.push(metaDo.getName());
            PidDo pidDo = PidDo.builder().id(metaDo.getId()).name(metaDo.getName())
                    .navPath(createNavPath()).docId(hwIcsLibDo.getDocId()).refDocId(metaDo.getDocId()).build();
            createPidDocument(pidDo, metaDo);
            addPidDo(pidDo);
            navPathStack.pop();
        }
        // A single placeholder stands for this node on the stack, so invokeAfter removes it rather
        // than a parent segment.
        navPathStack.push("-1");
    }

    /**
     * 获取导航树级别
     */
    private String createNavPath() {
        // Joins the stack from bottom to top with ">", e.g. [Guide, Install, Overview] gives
        // Guide>Install>Overview.
        return String.join(">", navPathStack);
    }
}
