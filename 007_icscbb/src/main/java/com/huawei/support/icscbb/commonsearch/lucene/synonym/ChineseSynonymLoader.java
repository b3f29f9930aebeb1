/*
 * Provides one shared, lazily created instance that hands out Lucene synonym maps for Chinese text
 * tokenized with HanlpChineseTokenizer. Creating the instance starts an asynchronous load of a
 * default dictionary from the classpath. getSynonymMap then prefers a per-document map read
 * through the base class and caches it by docPath, otherwise it waits on the default. Both kinds
 * of map come from the SynonymMapLoader parsing routines, which report failures as null.
 */
package com.huawei.support.icscbb.commonsearch.lucene.synonym;

import com.huawei.support.icscbb.commonsearch.lucene.tokenizer.HanlpChineseTokenizer;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.thread.ThreadPoolFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.springframework.lang.Nullable;

/**
 * ChineseSynonymLoader
 */
public class ChineseSynonymLoader extends SynonymMapLoader {
    private static final String CHINESE_SYNONYM_DICTIONARY = "/data/dictionary/ChineseSynonymDictionary.txt";

    private static final String PACKAGE_SYNONYM_DICTIONARY = "resources/synonymdictionary.txt";

    private static final int LRU_MAX_CAPACITY = 5;

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ChineseSynonymLoader.class);

    /**
     * Completes with the default map, or with null if the resource was missing or failed to parse;
     * get() blocks until the background load ends.
     */
    private CompletableFuture<SynonymMap> chineseSynonymMapFuture;

    /**
     * Keyed by docPath and wrapped so each get and put locks the map; only non-null maps are
     * stored, so a null from get always leads to a fresh package read.
     */
    private Map<String, SynonymMap> docSynonymMap;

    /**
     * Private so the holder class is the only creator; construction starts the default load right
     * away.
     */
    private ChineseSynonymLoader() {
        init();
    }

    /**
     * getInstance
     */
    public static ChineseSynonymLoader getInstance() {
        return ChineseSynonymLoaderHolder.INSTANCE;
    }

    /**
     * getSynonymMap
     */
    @Nullable
    public SynonymMap getSynonymMap(String docPath) {
        try {
            if (StringUtils.isBlank(docPath)) {
                // A blank path skips the cache and the package lookup and blocks on the default
                // map.
                return chineseSynonymMapFuture.get();
            }
            // get synonymMap from cache
            SynonymMap cachedMap = docSynonymMap.get(docPath);
            if (cachedMap != null) {
                return cachedMap;
            }
            // get synonymMap from package
            SynonymMap synonymMap = getHexPackageSynonymMap(docPath, PACKAGE_SYNONYM_DICTIONARY,
                    getAnalyzer());
            // A null result is not cached, so the next call for the same path reads the package
            // again before falling back to the default.
            if (synonymMap != null) {
                docSynonymMap.put(docPath, synonymMap);
                return synonymMap;
            }
            // get default synonymMap
            return chineseSynonymMapFuture.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Interrupted while waiting for synonym map.", e);
            return null;
        } catch (ExecutionException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to load synonym map.", e);
            return null;
        }
    }

    private void init() {
        docSynonymMap = Collections.synchronizedMap(new LruCache<>(LRU_MAX_CAPACITY));
        ThreadPoolExecutor chineseExecutor = ThreadPoolFactory.getThreadPool("SynonymLoader", 1,
                600, 5, 10);
        chineseSynonymMapFuture = CompletableFuture.supplyAsync(
                () -> load(CHINESE_SYNONYM_DICTIONARY, getAnalyzer()), chineseExecutor);
    }

    @Override
    protected Analyzer getAnalyzer() {
        return new Analyzer() {
            @Override
            protected TokenStreamComponents createComponents(String fieldName) {
                // A fresh analyzer is built on each call; it has no filter chain, so tokens reach
                // the synonym parser exactly as the tokenizer emits them.
                Tokenizer source = new HanlpChineseTokenizer();
                return new TokenStreamComponents(source);
            }
        };
    }

    /**
     * Holder idiom: the JVM initializes this class, and so runs the constructor and starts the
     * load, once, on the first getInstance call.
     */
    private static class ChineseSynonymLoaderHolder {
        private static final ChineseSynonymLoader INSTANCE = new ChineseSynonymLoader();
    }
}
