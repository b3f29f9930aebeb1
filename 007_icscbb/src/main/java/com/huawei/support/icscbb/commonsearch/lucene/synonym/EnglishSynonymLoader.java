/*
 * Supplies Lucene synonym maps for English text, where dictionary terms go through a letter
 * tokenizer followed by lowercasing. The single instance starts loading a default dictionary from
 * the classpath in the background when first requested. Callers that pass a document path get a
 * map read from that document's package, kept in a small cache, and fall back to the default when
 * none is found. Parsing and loading are done by the SynonymMapLoader base class.
 */
package com.huawei.support.icscbb.commonsearch.lucene.synonym;

import com.huawei.support.icscbb.commonsearch.lucene.tokenizer.CustomLetterTokenizer;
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
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.synonym.SynonymMap;
import org.springframework.lang.Nullable;

/**
 * EnglishSynonymLoader
 */
public class EnglishSynonymLoader extends SynonymMapLoader {
    private static final String ENGLISH_SYNONYM_DICTIONARY = "/data/dictionary/EnglishSynonymDictionary.txt";

    private static final String PACKAGE_SYNONYM_DICTIONARY = "resources/synonymdictionary.txt";

    private static final int LRU_MAX_CAPACITY = 5;

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(EnglishSynonymLoader.class);

    /**
     * Holds the default map; it may complete with null, in which case every fallback path also
     * returns null.
     */
    private CompletableFuture<SynonymMap> englishSynonymMapFuture;

    /**
     * Up to LRU_MAX_CAPACITY is passed as the cache size; synchronizedMap makes each single get or
     * put lock the map, and only non-null maps are ever put.
     */
    private Map<String, SynonymMap> docSynonymMap;

    private EnglishSynonymLoader() {
        init();
    }

    /**
     * getInstance
     */
    public static EnglishSynonymLoader getInstance() {
        return EnglishSynonymLoaderHolder.INSTANCE;
    }

    /**
     * getSynonymMap
     */
    @Nullable
    public SynonymMap getSynonymMap(String docPath) {
        try {
            if (StringUtils.isBlank(docPath)) {
                // Without a document path there is no per-document map to look for, so the call
                // waits for the default dictionary.
                return englishSynonymMapFuture.get();
            }
            // get synonymMap from cache
            SynonymMap cachedMap = docSynonymMap.get(docPath);
            if (cachedMap != null) {
                return cachedMap;
            }

            // get synonymMap from package
            SynonymMap synonymMap = getHexPackageSynonymMap(docPath, PACKAGE_SYNONYM_DICTIONARY,
                    getAnalyzer());
            // Only successful package loads are cached; a document whose package yields nothing is
            // read again on each request.
            if (synonymMap != null) {
                docSynonymMap.put(docPath, synonymMap);
                return synonymMap;
            }

            // get default synonymMap
            return englishSynonymMapFuture.get();
        } catch (InterruptedException e) {
            // Re-sets the interrupt status that the blocking get() consumed, then reports failure
            // as null.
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
        ThreadPoolExecutor englishExecutor = ThreadPoolFactory.getThreadPool("SynonymLoader", 1,
                600, 5, 10);
        // Passing the executor runs the dictionary parse off the caller's thread, so creating the
        // singleton does not wait for it.
        englishSynonymMapFuture = CompletableFuture.supplyAsync(
                () -> load(ENGLISH_SYNONYM_DICTIONARY, getAnalyzer()), englishExecutor);
    }

    @Override
    protected Analyzer getAnalyzer() {
        return new Analyzer() {
            @Override
            protected TokenStreamComponents createComponents(String fieldName) {
                Tokenizer source = new CustomLetterTokenizer();
                // The synonym parser runs each dictionary term through this chain, so an entry
                // written "Router" is stored as "router".
                TokenStream result = new LowerCaseFilter(source);
                return new TokenStreamComponents(source, result);
            }
        };
    }

    private static class EnglishSynonymLoaderHolder {
        /**
         * Created on first access to this holder, which happens only through getInstance.
         */
        private static final EnglishSynonymLoader INSTANCE = new EnglishSynonymLoader();
    }
}
