/*
 * Maps a meta element's normalized content to an infotype field. Normally the value is
 * HdxMetaConfig's small-type lookup of the content, but for a documentName meta the content itself
 * is used and replaces every infotype field already in the list.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.impl;

import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy.Strategy;
import com.huawei.support.icscbb.commonsearch.lucene.config.HdxMetaConfig;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.jsoup.nodes.Element;

/**
 * InfoType strategy
 */
public class InfoTypeStrategy implements Strategy {

    @Override
    public void process(Element data, List<Field> textFields) {
        String content = StringUtils.trim(
                StringUtils.toRootLowerCase(
                        IndexUtils.outBlankLine(data.attr("content"))));
        // Normalization runs before the blank check, so whitespace-only content adds nothing.
        if (StringUtils.isBlank(content)) {
            return;
        }
        final String metaName = data.attr("name");
        String smallTypeValue = HdxMetaConfig.INSTANCE.getSmallTypeValue(content);
        // 如果是 documentName，则替换已有的 infotype，放到最后
        if (Strings.CS.equals("documentName", metaName)) {
            smallTypeValue = content;
            textFields.removeIf(textField -> Strings.CS.equals(textField.name(), "infotype"));
        }
        textFields.add(IndexUtils.getField("infotype",
                smallTypeValue, Field.Store.YES, TextField.class.getSimpleName()));
    }
}
