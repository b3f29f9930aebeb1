/*
 * The Hdx variant identifies a topic by its id followed directly by its url, and loads the old
 * index filtered on the libId field. It also holds a second, independent Bloom filter for
 * navigation topic URLs. That filter is never filled by init, only by callers through
 * addToNaviBloomFilter, and it is queried by naviContains.
 */
package com.huawei.support.icscbb.commonsearch.index.bloom;

import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnels;
import com.huawei.support.icscbb.commonsearch.index.entity.HdxLibDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.SearchUtils;

import java.nio.charset.StandardCharsets;

import org.apache.lucene.document.Document;
import org.xml.sax.Attributes;

/**
 * Hdx BloomFilter Handler
 *
 */
public class HdxBloomFilterHandler extends BloomFilterHandler {
    /**
     * Sized like the inherited filter but keyed by raw topic URL and filled only through
     * addToNaviBloomFilter.
     */
    private final BloomFilter<String> topicUrlBloomFilter = BloomFilter
        .create(Funnels.stringFunnel(StandardCharsets.UTF_8), BLOOM_FILTER_EXPECTED_INSERTIONS, BLOOM_FILTER_FPP);

    @Override
    protected String getKey(Document document) {
        // Joined without a separator, for example topicid "t1" and topicurl "a.html" give
        // "t1a.html"; a missing field contributes the text "null". This must match the attribute
        // key built from id and url.
        return document.get("topicid") + document.get("topicurl");
    }

    @Override
    protected String getKey(Attributes attributes) {
        return attributes.getValue("id") + attributes.getValue("url");
    }

    @Override
    protected SearchField getSearchField() {
        return new SearchField("libId", ICSINDEX_BOOST, false);
    }

    public void init(HdxLibDo hdxLibDo) {
        // Splits the library's index directory according to the processor count before loading the
        // old keys.
        init(hdxLibDo,
            SearchUtils.getIndexDirs(hdxLibDo.getIndexDir(),
                Runtime.getRuntime().availableProcessors()));
    }

    public void addToNaviBloomFilter(String topicUrl) {
        topicUrlBloomFilter.put(topicUrl);
    }

    public boolean naviContains(String topicUrl) {
        // Same semantics as contains: false is certain, true may be a false positive.
        return topicUrlBloomFilter.mightContain(topicUrl);
    }
}
