package com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.strategy;

import java.util.List;

import org.apache.lucene.document.Field;
import org.jsoup.nodes.Element;

/**
 * Specification for Meta data parsing
 */
public interface Strategy {

    /**
     * Meta element parser
     *
     * @param tagElement specified meta element
     * @param textFields store parsed attribute data
     */
    void process(Element tagElement, List<Field> textFields);
}
