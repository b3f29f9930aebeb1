/*
 * Turns the lowercase spaced operators " and ", " not " and " or " into their uppercase forms,
 * then passes the text to handleField. The map is filled once in the constructor and only read
 * afterwards. For example, "java or lucene" becomes "java OR lucene" and then "(java) OR
 * (lucene)".
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.convert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 转化用户输入的标准表达式为lucence可识别的方式
 *
 */
public class StandardConvert extends SearchConvert implements Iconvert {

    private static final int MAP_DEFAULT_SIZE = 20;

    private Map<String, String> standardFieldMap = null;

    public StandardConvert() {
        standardFieldMap = new HashMap<>(MAP_DEFAULT_SIZE);
        init();
    }

    @Override
    public String preProcessField(String queryString) {

        String result = replaceSearchField(queryString, standardFieldMap);
        return handleField(result);
    }

    private String replaceSearchField(String queryString, Map<String, String> fieldMap) {
        String result = queryString;
        Iterator<Map.Entry<String, String>> iterator = fieldMap.entrySet().iterator();
        Map.Entry<String, String> entry = null;
        String mapKey = "";
        String mapValue = "";
        while (iterator.hasNext()) {
            entry = iterator.next();
            mapKey = String.valueOf(entry.getKey());
            mapValue = String.valueOf(entry.getValue());
            // Keys are used as regular expressions, but they are plain spaced words and match
            // literally. HashMap order does not matter because no replacement produces another
            // key.
            result = result.replaceAll(mapKey, mapValue);
        }

        return result;
    }

    private void add(String entity, String value, Map<String, String> fieldMap) {
        fieldMap.put(entity, value);
    }

    private void init() {
        add(AND_TAG, SEARCH_AND_TAG, standardFieldMap);
        add(NOT_TAG, SEARCH_NOT_TAG, standardFieldMap);
        add(OR_TAG, SEARCH_OR_TAG, standardFieldMap);
    }
}
