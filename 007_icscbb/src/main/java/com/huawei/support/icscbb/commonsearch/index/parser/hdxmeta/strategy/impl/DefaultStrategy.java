/*
 * Turns one meta element into a stored text field: the content attribute is normalized and filed
 * under the field name that HdxMetaConfig.getBigSortFieldName maps from the element's name
 * attribute, appended to the caller's list.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl;

import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.Strategy;
import com.huawei.support.icscbb.commonsearch.lucene.config.HdxMetaConfig;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.jsoup.nodes.Element;

/**
 * Default HDX Meta strategy
 */
public class DefaultStrategy implements Strategy {

    @Override
    public void process(Element data, List<Field> textFields) {
        String content = data.attr("content");
        // Blank content adds nothing and leaves the list unchanged.
        if (StringUtils.isBlank(content)) {
            return;
        }
        String name = data.attr("name");
        String fieldName = HdxMetaConfig.INSTANCE.getBigSortFieldName(name);
        // 处理特殊字符
        content = StringUtils.trim(StringUtils.toRootLowerCase(IndexUtils.outBlankLine(content)));
        // The value is the content lowercased with the root locale, run through
        // IndexUtils.outBlankLine, then trimmed.
        textFields.add(IndexUtils.getField(fieldName, content, Field.Store.YES, TextField.class.getSimpleName()));
    }
}
