/*
 * Turns the comma-separated content attribute of a strategy meta element into one stored text
 * field of unique, lowercase features.
 */
package com.huawei.support.icscbb.commonsearch.index.util;

import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.jsoup.nodes.Element;

/**
 * 提供策略字段通用方法
 *
 */
public class StrategyCommonUtils {
    /**
     * 解析策略网页元数据中，不同策略名称对应的内容，存入Document
     *
     * @param featureName feature名称
     * @param element 被遍历的蜘蛛策略内容对应的具体网页元素
     * @param textFields document域信息
     */
    public static void addFeatureToIndex(String featureName, Element element, Collection<Field> textFields) {
        // The content is lowercased with the root locale, passed through IndexUtils.outBlankLine
        // and trimmed; jsoup gives an empty string for a missing attribute, and the method then
        // returns here.
        String value = StringUtils.trim(StringUtils.toRootLowerCase(IndexUtils.outBlankLine(element.attr("content"))));
        if (StringUtils.isBlank(value)) {
            return;
        }

        Set<String> featureSet = splitFeatureValue(value);
        if (CollectionUtils.isEmpty(featureSet)) {
            return;
        }

        // Example: "Foo, bar,,foo" becomes "foo, bar,,foo", splits into foo, bar, an empty part
        // and foo, and leaves {foo, bar}; the join order follows the set and is not guaranteed.
        String features = String.join(" ", featureSet);
        textFields.add(IndexUtils.getField(featureName, features, Field.Store.YES, TextField.class.getSimpleName()));
    }

    /**
     * 策略元数据内容分隔方法
     *
     * @param featureValue 策略元数据，特征值
     * @return 分隔后的特征值集合
     */
    private static Set<String> splitFeatureValue(String featureValue) {
        Optional<String[]> strings = Optional.ofNullable(featureValue).map(r -> r.split(","));
        if (!strings.isPresent()) {
            return Collections.emptySet();
        }
        // Blank parts are dropped before trimming, and the set also removes duplicates that
        // differed only by surrounding spaces.
        return Arrays.stream(strings.get())
                .filter(r -> StringUtils.isNoneBlank(r))
                .map(r -> StringUtils.trim(IndexUtils.outBlankLine(r))).collect(Collectors.toSet());
    }
}
