/*
 * Keeps a Guava Bloom filter of keys for topics already stored in existing Lucene indexes, so that
 * a topic can be recognised before it is indexed again. Subclasses supply three things: how a key
 * is built from a stored Document, how it is built from SAX element Attributes, and which field
 * the old-index search filters on. The protected init must run before contains is useful, because
 * an empty filter answers false for every key. Both getKey overloads must produce the same string
 * for the same topic, or lookups will never match.
 */
package com.huawei.support.icscbb.commonsearch.index.bloom;

import com.google.common.hash.BloomFilter;
import com.google.common.hash.Funnels;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsQueryDto;
import com.huawei.support.icscbb.commonsearch.index.entity.LibBaseDo;
import com.huawei.support.icscbb.commonsearch.index.query.HwIcsMetaQuery;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.xml.sax.Attributes;

/**
 * ICS BloomFilter Handler
 *
 */
public abstract class BloomFilterHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(BloomFilterHandler.class);

    /**
     * bloom filter expected insertions. default value is 30w.
     */
    protected static final int BLOOM_FILTER_EXPECTED_INSERTIONS = 300000;

    /**
     * bloom filter false positive probability
     */
    protected static final double BLOOM_FILTER_FPP = 0.00001;

    /**
     * icsindex boost
     */
    protected static final float ICSINDEX_BOOST = 1;

    /**
     * Each handler instance has its own filter, filled only by init; Guava never answers false for
     * a key that was put.
     */
    private final BloomFilter<String> topicIdBloomFilter = BloomFilter
        .create(Funnels.stringFunnel(StandardCharsets.UTF_8), BLOOM_FILTER_EXPECTED_INSERTIONS, BLOOM_FILTER_FPP);

    public boolean contains(Attributes attributes) {
        // The key is built from the SAX attributes, so a true here means "probably indexed" and a
        // false means "certainly not".
        return topicIdBloomFilter.mightContain(getKey(attributes));
    }

    protected abstract String getKey(Document document);

    protected abstract String getKey(Attributes attributes);

    protected abstract SearchField getSearchField();

    protected void init(LibBaseDo libBaseDo, Collection<String> indexDirs) {
        // Only directories that exist on disk are searched, so stale or missing shards are ignored
        // instead of failing the search.
        List<String> indexDirTemps = indexDirs.stream()
            .filter(item -> FileUtils.getFile(item).exists())
            .collect(Collectors.toList());

        // With no existing directory there is no old index to load, and the filter stays empty.
        if (CollectionUtils.isEmpty(indexDirTemps)) {
            return;
        }

        try {
            // Queries the old index by library id and language, restricted by the subclass search
            // field, over all surviving directories.
            List<Document> documents = new SearchManagerBase().searchDocuments(
                new HwIcsQueryDto(libBaseDo.getLibId(), libBaseDo.getIndexLang(), getSearchField()),
                new HwIcsMetaQuery(),
                indexDirTemps);
            if (CollectionUtils.isEmpty(documents)) {
                return;
            }

            // Every returned document adds its key; putting a duplicate key has no further effect
            // on the filter.
            documents.forEach(doc -> topicIdBloomFilter.put(getKey(doc)));
            CodeCCUtils.INSTANCE.infoLog(LOGGER,
                "[index]There are {0} documents are already indexed in old index.",
                new Object[]{documents.size()});
        } catch (SearchException | IOException e) {
            // Keys are put only after the search returns, so on failure the filter stays empty and
            // every topic is treated as new.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]There may be no old index.", e);
        }
    }
}
