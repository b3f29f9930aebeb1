/*
 * Abstract base that loads metadata XML from zip archives into MetaDo records. init clears the
 * shared property cache and calls the subclass parse for the main library and then for each
 * relation library; a subclass drives SAX parsing through the protected parse and forwards element
 * events to parseAttributes, which dispatches by element name to one of the consumers. A pid or
 * topic element creates a new MetaDo that becomes currentMetaDo and is stored through add under
 * docId@id, and the property, tag, relation and content elements after it attach to that record.
 * PropertyDo objects are interned in propertyMap by key@value, so equal pairs share one object.
 */
package com.huawei.support.icscbb.commonsearch.index.listener.impl;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.MetaDo;
import com.huawei.support.icscbb.commonsearch.index.entity.PropertyDo;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 元数据解析处理基类
 *
 */
public abstract class MetaHandler {
    /**
     * Names of parser-context entries whose values prefix property, tag and relation keys; the
     * consumers below read the same names as string literals.
     */
    protected static final String META_KEY_START_PROPERTY = "propertyStart";
    protected static final String META_KEY_START_TAG = "tagStart";
    protected static final String META_KEY_START_RELATION = "relationStart";

    /**
     * 公共日志工具
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(MetaHandler.class);

    /**
     * Relation strings have the form kind,id,name, for example "pid_id,P1,Guide".
     */
    private static final String RELATION_TEMPLATE = "%s,%s,%s";
    private static final String XML_ATTR_PID = "pid_id";
    private static final String XML_ATTR_TOPIC_ID = "topic_id";

    /**
     * 公共加载的property,利用ConcurrentHashMap防止多次赋值,重复占用内容,
     * ConcurrentHashMap保证了线程安全
     */
    private final Map<String, PropertyDo> propertyMap = new ConcurrentHashMap<>();

    /**
     * 当前正在解析的元数据
     */
    private MetaDo currentMetaDo; // NOSONAR

    /**
     * The type defaults to "pid" when blank, and docId comes from the context rather than the
     * element. The other consumers dereference currentMetaDo, so a property, tag, relation or
     * content element met before any pid or topic element throws NullPointerException.
     */
    private final BiConsumer<Attributes, ParserContext> pidOrTopicNodeConsumer = (attributes, parserContext) -> {
        String id = attributes.getValue("id");
        String docName = attributes.getValue("name");
        String url = attributes.getValue("url");
        String type = StringUtils.defaultIfBlank(attributes.getValue("type"), "pid");
        String docId = parserContext.getStringValue("docId");
        currentMetaDo = new MetaDo(id, docName, type, url, docId);
        // 按文档ID+id存储
        add(getUniqueKey(docId, id), currentMetaDo);
    };

    private final BiConsumer<Attributes, ParserContext> propertyNodeConsumer = (attributes, parserContext) -> {
        // The property name is the context's propertyStart value followed by the lowercased key
        // attribute; the value attribute becomes the property value.
        PropertyDo property = getProperty(attributes, "key", "value", parserContext.getStringValue("propertyStart"));
        currentMetaDo.getPropertyDoList().add(property);
    };

    /**
     * Same scheme as property, but with metanameid as the key and valueid as the value, prefixed
     * by tagStart.
     */
    private final BiConsumer<Attributes, ParserContext> tagNodeConsumer = (attributes, parserContext) -> currentMetaDo
            .getPropertyDoList()
            .add(getProperty(attributes, "metanameid", "valueid", parserContext.getStringValue("tagStart")));

    /**
     * The key is the relationStart value itself; the relation string is the value, and an empty
     * relation string is still added.
     */
    private final BiConsumer<Attributes, ParserContext> relationNodeConsumer = (attributes, parserContext) -> currentMetaDo
            .getPropertyDoList().add(get(parserContext.getStringValue("relationStart"), getRelation(attributes)));

    /**
     * Overwrites the url of the current record with the content element's url, even when that
     * attribute is absent.
     */
    private final BiConsumer<Attributes, ParserContext> contentNodeConsumer = (
            attributes, parserContext) -> currentMetaDo.setUrl(attributes.getValue("url"));

    /**
     * Instance fields initialise in declaration order, so this must stay below the consumer
     * fields; placed above them, initFunction would store nulls.
     */
    private final Map<String, BiConsumer<Attributes, ParserContext>> functionMap = initFunction();

    /**
     * 关联关系设置
     *
     * @return 关联关系map 包括pid,topic,property,tag,relation,content节点
     */
    private Map<String, BiConsumer<Attributes, ParserContext>> initFunction() {
        // pid and topic share one consumer, so both start a new current record.
        Map<String, BiConsumer<Attributes, ParserContext>> initFunctionMap = new HashMap<>();
        initFunctionMap.put("pid", pidOrTopicNodeConsumer);
        initFunctionMap.put("topic", pidOrTopicNodeConsumer);
        initFunctionMap.put("property", propertyNodeConsumer);
        initFunctionMap.put("tag", tagNodeConsumer);
        initFunctionMap.put("relation", relationNodeConsumer);
        initFunctionMap.put("content", contentNodeConsumer);
        return initFunctionMap;
    }

    /**
     * 初始化
     *
     * @param hwIcsLibDo 知识库实体
     */
    public void init(HwIcsLibDo hwIcsLibDo) {
        // Interned properties from the previous library are dropped; records already built keep
        // their own references.
        propertyMap.clear();
        // 主库数据
        parse(hwIcsLibDo.getDocId(), hwIcsLibDo.getPath());
        // 关联库数据
        Optional.ofNullable(hwIcsLibDo.getRelationLibInfos()).orElse(new ArrayList<>())
                .forEach(hwIcsRelationDo -> parse(hwIcsRelationDo.getDocId(), hwIcsRelationDo.getPath()));
    }

    /**
     * 当存在时获取
     *
     * @param key   键
     * @param value 值
     * @return PropertyDo
     */
    protected PropertyDo get(String key, String value) {
        // Example: prefix "p_", key "Color" and value "red" give name "p_color" and map key
        // "p_color@red"; a later equal pair returns the same PropertyDo.
        return propertyMap.computeIfAbsent(getUniqueKey(key, value), v -> new PropertyDo(key, value));
    }

    /**
     * Null parts are concatenated as "null", so the result is never null.
     */
    protected String getUniqueKey(String key, String value) {
        return key + "@" + value;
    }

    /**
     * 解析知识库的元数据
     *
     * @param docId 文档ID
     * @param path  知识库路径
     */
    protected abstract void parse(String docId, String path);

    /**
     * 通过文档ID pid查询
     *
     * @param docId 文档ID
     * @param pid   pid
     * @return MetaDo
     */
    public abstract MetaDo query(String docId, String pid);

    /**
     * 添加
     *
     * @param key    键
     * @param metaDo 元数据
     */
    protected abstract void add(String key, MetaDo metaDo);

    /**
     * 解析元数据文件
     *
     * @param path          zip文件路径
     * @param metaFilePath  metaFilePath
     * @param eventListener 事件功能
     * @param parserContext 解析上下文
     */
    protected void parse(
            String path, String metaFilePath, EventListener eventListener, ParserContext parserContext) {
        // A missing entry in the archive returns without parsing or logging.
        try (InputStream inputStream = ZipFilePool.getInputStream(path, metaFilePath)) {
            if (inputStream == null) {
                return;
            }
            // 解析数据
            XmlSaxParser xmlSaxParser = new XmlSaxParser(eventListener, parserContext);
            SAXParserUtils.parseXml(inputStream, xmlSaxParser);
        } catch (SAXException | IOException e) {
            // Failures are logged and not rethrown; records added before the failure remain.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Meta file parse error.", e);
        }
    }

    /**
     * 针对元数据节点与之对应的功能
     *
     * @param name          节点名称
     * @param attributes    数据赋予属性
     * @param parserContext 解析上下文
     */
    protected void parseAttributes(
            String name, Attributes attributes, ParserContext parserContext) {
        // Element names without a consumer are ignored.
        BiConsumer<Attributes, ParserContext> biConsumer = functionMap.get(name);
        if (biConsumer != null) {
            biConsumer.accept(attributes, parserContext);
        }
    }

    /**
     * 生成property
     *
     * @param attributes 数据赋予属性
     * @param keyName    key名称
     * @param valueName value名称
     * @param keyStart  key关键字
     * @return PropertyDo
     */
    private PropertyDo getProperty(
            Attributes attributes, String keyName, String valueName, String keyStart) {
        // Lowercasing uses the root locale; a missing key attribute leaves the prefix followed by
        // "null".
        String propertyName = keyStart + StringUtils.toRootLowerCase(attributes.getValue(keyName));
        return get(propertyName, attributes.getValue(valueName));
    }

    /**
     * 获取关系字符串
     *
     * @param attributes 数据赋予属性
     * @return String
     */
    private String getRelation(Attributes attributes) {
        // Priority is pid_id, then topic_id, then url; a blank name becomes "", so "pid_id,P1," is
        // possible.
        String pidId = attributes.getValue(XML_ATTR_PID);
        String name = StringUtils.defaultIfBlank(attributes.getValue("name"), "");
        if (StringUtils.isNotBlank(pidId)) {
            return String.format(Locale.ENGLISH, RELATION_TEMPLATE, XML_ATTR_PID, pidId, name);
        }
        String topicId = attributes.getValue(XML_ATTR_TOPIC_ID);
        if (StringUtils.isNotBlank(topicId)) {
            return String.format(Locale.ENGLISH, RELATION_TEMPLATE, XML_ATTR_TOPIC_ID, topicId, name);
        }

        String url = attributes.getValue("url");
        // The url form needs both url and name; otherwise the relation is "".
        if (StringUtils.isAnyBlank(url, name)) {
            return "";
        }
        return String.format(Locale.ENGLISH, RELATION_TEMPLATE, "url", url, name);
    }
}
