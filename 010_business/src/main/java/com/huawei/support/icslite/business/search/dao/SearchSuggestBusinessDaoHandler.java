package com.huawei.support.icslite.business.search.dao;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.search.dto.SearchSuggestWordDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;

/**
 * The business processing class of the search suggest
 *
 */
public class SearchSuggestBusinessDaoHandler {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(SearchSuggestBusinessDaoHandler.class);

    /**
     * Holds at most four documents; an entry is dropped after 30 minutes without access.
     */
    private final Cache<String, List<String>> searchSuggestCache = initCachePool();

    private SearchSuggestBusinessDaoHandler() {
    }

    public static SearchSuggestBusinessDaoHandler getInstance() {
        return SearchSuggestBusinessDaoHandlerHolder.INSTANCE;
    }

    private Cache<String, List<String>> initCachePool() {
        RemovalListener<String, List<String>> removeListener = notification -> {
            // The key is "docId_resType", so the logged name is the last path segment of that key,
            // suffix included.
            String docId = FileUtils.getFile(notification.getKey()).getName();
            CodeCCUtils.INSTANCE.debugLog(LOG, "Cache expire, remove search suggest cache of Doc[{0}].",
                docId);
        };

        return CacheBuilder.newBuilder()
            .maximumSize(4)
            .expireAfterAccess(30, TimeUnit.MINUTES)
            .removalListener(removeListener)
            .build();
    }

    /**
     * get cache.
     */
    public List<String> getCache(String key, String resType) {
        // Returns null on a miss.
        return this.searchSuggestCache.getIfPresent(getCacheKey(key, resType));
    }

    /**
     * add cache.
     */
    public void addCache(String key, String resType, List<? extends SearchSuggestWordDto> searchSuggestWordDtoList) {
        // An empty list is not cached, and any earlier entry for the key stays.
        if (CollectionUtils.isEmpty(searchSuggestWordDtoList)) {
            return;
        }

        List<String> suggestWordList = searchSuggestWordDtoList.stream()
            .map(SearchSuggestWordDto::getWord).collect(Collectors.toList());

        this.searchSuggestCache.put(getCacheKey(key, resType), suggestWordList);
    }

    /**
     * delete cache.
     */
    public void deleteCache(String key, String resType) {
        this.searchSuggestCache.invalidate(getCacheKey(key, resType));
    }

    /**
     * Suggest word filtered out based on the user input
     *
     * @param inputWord user input
     * @param cacheSuggestList Suggest words in the search cache
     * @param pidSuggestList Suggest words in the search pid
     * @return Suggest word list
     */
    public List<String> getResultOfMatch(String inputWord, List<String> cacheSuggestList,
        List<String> pidSuggestList, int num) {
        // Prefix matches come first, up to num. Contains-only matches fill the rest, e.g. num 5
        // with 3 prefix hits allows 2 more. Words in pidSuggestList are always excluded.
        if (CollectionUtils.isEmpty(cacheSuggestList)) {
            return new ArrayList<>();
        }

        List<String> suggestWordList = getResultOfPrefixMatch(inputWord, cacheSuggestList, pidSuggestList, num);
        if (suggestWordList.size() < num) {
            suggestWordList.addAll(getResultOfIncludeMatch(inputWord, cacheSuggestList, pidSuggestList,
                num - suggestWordList.size()));
        }

        return suggestWordList;
    }

    /**
     * Obtains a list of Suggest words that start with user input.
     *
     * @param inputWord user input
     * @param cacheSuggestList Suggest words in the search cache
     * @param pidSuggestList Suggest words in the search pid
     * @return Suggest word list
     */
    private List<String> getResultOfPrefixMatch(String inputWord, List<String> cacheSuggestList,
        List<String> pidSuggestList, int num) {
        return cacheSuggestList.stream()
            .filter(word -> !pidSuggestList.contains(word) && prefixJudgment(inputWord, word))
            .limit(num).collect(Collectors.toList());
    }

    /**
     * Obtains a list of Suggest words that include user input.
     *
     * @param inputWord user input
     * @param cacheSuggestList Suggest words in the search cache
     * @param pidSuggestList Suggest words in the search pid
     * @return Suggest word list
     */
    private List<String> getResultOfIncludeMatch(String inputWord, List<String> cacheSuggestList,
        List<String> pidSuggestList, int num) {
        return cacheSuggestList.stream()
            .filter(word -> !pidSuggestList.contains(word) && includeJudgment(inputWord, word))
            .limit(num).collect(Collectors.toList());
    }

    private boolean prefixJudgment(String inputWord, String wordTmp) {
        return StringUtils.startsWithIgnoreCase(wordTmp, StringUtils.trim(inputWord));
    }

    private boolean includeJudgment(String inputWord, String wordTmp) {
        // Excludes prefix matches so the two passes never return the same cache entry twice.
        return !StringUtils.startsWithIgnoreCase(wordTmp, StringUtils.trim(inputWord))
            && StringUtils.containsIgnoreCase(wordTmp, StringUtils.trim(inputWord));
    }

    /**
     * Obtain the frequency of each Suggest word.
     *
     * @param queryContent suggest data
     * @param index start index
     * @param frequencyDefault default frequency
     * @return frequency
     */
    public int getFrequency(String queryContent, int index, int frequencyDefault) {
        // For example, "router 12" at index 6 gives 12. A non-numeric tail keeps the default. An
        // index past the end makes substring throw, and digits beyond int range make parseInt
        // throw.
        String frequencyTemp = StringUtils.trim(queryContent.substring(index));
        int wordFrequency = frequencyDefault;
        if (StringUtils.isNumeric(frequencyTemp)) {
            wordFrequency = Integer.parseInt(frequencyTemp);
        }

        return wordFrequency;
    }

    private String getCacheKey(String docId, String resType) {
        return docId + "_" + resType;
    }

    /**
     * The holder class creates the instance on first getInstance call; class initialization makes
     * this thread-safe.
     */
    private static class SearchSuggestBusinessDaoHandlerHolder {
        private static final SearchSuggestBusinessDaoHandler INSTANCE = new SearchSuggestBusinessDaoHandler();
    }
}
