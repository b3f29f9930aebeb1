/*
 * Adds an operate field whose value is HdxMetaConfig's small-type mapping of the meta element's
 * normalized content.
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
 * 召回一级标签操作
 */
public class OperationStrategy implements Strategy {

    @Override
    public void process(Element data, List<Field> textFields) {
        String content = StringUtils.trim(StringUtils.toRootLowerCase(IndexUtils.outBlankLine(
            data.attr("content"))));
        // Blank content skips the field, and so does a blank mapping below, so only values the
        // config maps are indexed.
        if (StringUtils.isBlank(content)) {
            return;
        }
        String contentValue = HdxMetaConfig.INSTANCE.getSmallTypeValue(content);
        if (StringUtils.isBlank(contentValue)) {
            return;
        }
        // Only the mapped value is stored; the raw content is not indexed here.
        textFields.add(IndexUtils.getField("operate",
            contentValue, Field.Store.YES, TextField.class.getSimpleName()));
    }
}
