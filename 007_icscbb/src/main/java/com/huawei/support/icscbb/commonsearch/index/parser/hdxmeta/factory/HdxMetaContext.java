/*
 * Routes one HTML meta element to an extraction strategy: HdxMetaConfig maps the element's name
 * attribute to a big sort field name, which chooses the strategy that appends fields to
 * textFields.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.factory;

import com.huawei.support.icscbb.commonsearch.lucene.config.HdxMetaConfig;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.jsoup.nodes.Element;

public class HdxMetaContext {
    public void process (Element element, List<Field> textFields) {
        String name = element.attr("name");
        String bigType = HdxMetaConfig.INSTANCE.getBigSortFieldName(name);
        if (StringUtils.isBlank(bigType)) {
            return;
        }
        HdxMetaStrategyFactory.getInstance().creator(bigType).process(element, textFields);
    }
}
