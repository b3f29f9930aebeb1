/*
 * Loads a classpath XML file into static lookup tables for a two-level category hierarchy. Each
 * bigtype element maps its type to a lowercased field name and supplies English and Chinese
 * display names. Each nested smalltype supplies display names, and each type inside it maps to
 * that smalltype's name. All tables are static and are filled once during class initialization. A
 * missing resource or a parse error leaves them empty or partly filled, and the getters then
 * answer with empty strings, null or empty collections.
 */
package com.huawei.support.icscbb.commonsearch.lucene.config;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.xml.sax.SAXException;

/**
 * hdx配置，包含 config/hdx_meta_config.xml
 *
 */
public enum HdxMetaConfig {
    INSTANCE;

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HdxMetaConfig.class);

    /**
     * Only the initial capacity of the two sort maps; it does not limit how many entries they
     * hold.
     */
    private static final int MAP_DEFAULT_SIZE = 120;

    private static final String RESOURCE_META_CONFIG = "/config/hdx_meta_config.xml";

    private static final String XML_LABEL_ATTR_TYPE = "type";

    private static final String XML_LABEL_ATTR_VALUE = "value";

    private static final String XML_LABEL_ATTR_NAME = "name";

    /**
     * key：sortId@lang，value：sortName
     */
    private static final Map<String, String> sortNameMap = new HashMap<>();

    /**
     * key：大类别type，value：fieldName
     */
    private static final Map<String, String> bigSortMap = new HashMap<>(MAP_DEFAULT_SIZE);

    /**
     * 存所有大类别的fieldName
     */
    private static final Set<String> fieldNames = new LinkedHashSet<>();

    /**
     * Key is the lowercased, trimmed name of a type element; value is the lowercased, trimmed name
     * of its enclosing smalltype.
     */
    private static final Map<String, String> smallSortMap = new HashMap<>(MAP_DEFAULT_SIZE);

    // 静态字段初始化完成后再加载配置
    static {
        // Java builds the enum constant before the static fields below it, then assigns those
        // fields in textual order; loading from this block rather than the constructor ensures the
        // maps are no longer null.
        INSTANCE.init();
    }

    private static void parseConfigFile() {
        // The leading slash resolves the path from the classpath root; try-with-resources closes
        // the stream even when parsing fails.
        try (InputStream inputStream = HdxMetaConfig.class.getResourceAsStream(RESOURCE_META_CONFIG)) {
            if (inputStream == null) {
                return;
            }

            Document doc = XmlDom4jUtils.getDocument(inputStream);
            if (doc == null) {
                return;
            }

            Element root = doc.getRootElement();
            // Only direct children of the root named bigtype are read.
            parseBigtypeEle(root.elementIterator("bigtype"));
        } catch (IOException | SAXException | DocumentException e) {
            // The error is logged, not rethrown, so entries put before the failure remain and the
            // getters keep working.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[hdx-index]ParseConfigFile error.", e);
        }
    }

    private static void parseBigtypeEle(Iterator<Element> iterator) {
        if (iterator == null) {
            return;
        }

        while (iterator.hasNext()) {
            Element categoryEle = iterator.next();

            if (categoryEle == null) {
                continue;
            }

            // 1.大类别
            String fieldName = StringUtils.toRootLowerCase(StringUtils.trim(categoryEle.attributeValue("fieldName")));
            // The type, label and value attributes must be present because they are trimmed
            // directly; fieldName may be absent, since the StringUtils calls pass null through.
            bigSortMap.put(categoryEle.attributeValue(XML_LABEL_ATTR_TYPE).trim(), fieldName);

            // LinkedHashSet keeps first-seen order and stores a field name shared by several
            // bigtypes only once.
            fieldNames.add(fieldName);

            // key:xx@en，值是英文标签；
            sortNameMap.put(getSortNameKey(fieldName, "en"), categoryEle.attributeValue("label").trim());
            // key:xx@zh，值是中文名称；
            sortNameMap.put(getSortNameKey(fieldName, "zh"), categoryEle.attributeValue(XML_LABEL_ATTR_VALUE).trim());

            // 2.解析小类别
            parseSmalltypeEle(categoryEle.elementIterator("smalltype"));
        }
    }

    /**
     * For example, name "product" and lang "zh" give "product@zh".
     */
    private static String getSortNameKey(String name, String lang) {
        return name + "@" + lang;
    }

    private static void parseSmalltypeEle(Iterator<Element> iterator) {
        if (iterator == null) {
            return;
        }

        while (iterator.hasNext()) {
            Element smallType = iterator.next();
            if (smallType == null) {
                continue;
            }

            // The smalltype name is used as-is here, so "Storage" gives keys "Storage@zh" and
            // "Storage@en". Big and small names share sortNameMap, and an equal key overwrites the
            // earlier value.
            String smallTypeName = smallType.attributeValue(XML_LABEL_ATTR_NAME);
            // key:xx@zh，值是中文名称；
            sortNameMap.put(getSortNameKey(smallTypeName, "zh"), smallType.attributeValue(XML_LABEL_ATTR_VALUE));
            // key:xx@en，值是英文名称；
            sortNameMap.put(getSortNameKey(smallTypeName, "en"), smallTypeName);

            parseTypeEle(smallType.elementIterator("type"), smallTypeName);
        }
    }

    private static void parseTypeEle(Iterator<Element> itType, String smallTypeName) {
        if (itType == null) {
            return;
        }

        while (itType.hasNext()) {
            Element typeElement = itType.next();
            if (typeElement == null) {
                continue;
            }

            // Each type and its enclosing smalltype need a name attribute, because both are
            // lowercased directly.
            String typeName = typeElement.attributeValue(XML_LABEL_ATTR_NAME);
            //所有小类别统一小写
            smallSortMap.put(typeName.toLowerCase(Locale.ENGLISH).trim(), smallTypeName.toLowerCase(Locale.ENGLISH).trim());
        }
    }

    public void init() {
        parseConfigFile();
    }

    public String getBigSortFieldName(String value) {
        // An empty string is returned only when nothing was loaded; otherwise an unknown type
        // gives null. Keys are compared exactly against the trimmed type attribute.
        if (MapUtils.isEmpty(bigSortMap)) {
            return "";
        }

        return bigSortMap.get(value);
    }

    public String getSmallTypeValue(String value) {
        if (MapUtils.isEmpty(smallSortMap)) {
            return "";
        }
        // The input is lowercased to match the stored keys but not trimmed, so "ABC" finds "abc"
        // while " ABC" does not.
        return smallSortMap.get(value.toLowerCase(Locale.ENGLISH));
    }

    public Collection<String> getBigTypeNames() {
        // A live view of the map's values; it repeats a field name that several types share,
        // unlike getFieldNames.
        return bigSortMap.values();
    }

    public String getSortName(String sortId, String lang) {
        return sortNameMap.get(getSortNameKey(sortId, lang));
    }

    public Map<String, String> getSortNameMap() {
        // Returns the internal mutable map itself, not a copy.
        return sortNameMap;
    }

    public Set<String> getFieldNames() {
        return fieldNames;
    }
}
