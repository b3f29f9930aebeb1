/*
 * Loads topic-level metadata for a document the same way the product-level handler does, reading
 * the file under the document path plus `TOPIC_META_PATH`. It uses the "tp_", "tt_" and
 * "tr_relation" prefixes. Parsed entries go through `add` into `metaMap` under the key built from
 * docId and id, and `query` reads them back by that key.
 */
package com.huawei.support.icscbb.commonsearch.index.listener.impl;

import com.huawei.support.icscbb.commonsearch.index.entity.MetaDo;
import com.huawei.support.icscbb.util.xml.EventListener;
import com.huawei.support.icscbb.util.xml.context.ParserContext;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * topic meta handle
 *
 */
public class TopicMetaHandler extends MetaHandler implements EventListener {
    private static final String TOPIC_META_PATH = "resources/infocenter_service/metadata/topic_meta.xml";

    /**
     * Holds entries from every document this instance has parsed; the docId part of the key keeps
     * them apart.
     */
    private final Map<String, MetaDo> metaMap = new HashMap<>();

    @Override
    public MetaDo query(String docId, String id) {
        return metaMap.get(getUniqueKey(docId, id));
    }

    @Override
    protected void parse(String docId, String path) {
        parse(path, TOPIC_META_PATH, this, new ParserContext().add("docId", docId)
                .add("propertyStart", "tp_")
                .add("tagStart", "tt_")
                .add("relationStart", "tr_relation"));
    }

    @Override
    protected void add(String key, MetaDo metaDo) {
        // A repeated key replaces the earlier entry.
        metaMap.put(key, metaDo);
    }

    @Override
    public void invoke(String name, Attributes attributes, ParserContext parserContext) {
        parseAttributes(name, attributes, parserContext);
    }

    @Override
    public void invokeAfter(String name, ParserContext parserContext) {
    }
}
