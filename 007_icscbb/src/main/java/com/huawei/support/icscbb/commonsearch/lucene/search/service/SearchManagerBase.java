/*
 * Runs Lucene searches over one or more index directories, using searchers from the pool named
 * "default". Single-directory document fetches use a freshly opened SearcherManager instead.
 * getSearchResult calls preProcess, builds the query through a QueryBase, counts all matches,
 * fetches enough top hits to cover the requested page, and passes them to the parseHits hook.
 * Pooled searchers are released in finally blocks. Protected paging and keyword helpers give
 * subclasses start and end offsets and a length-ordered, capped keyword set.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.service;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchResult;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.pool.SearcherPool;
import com.huawei.support.icscbb.commonsearch.lucene.search.pool.SearcherPoolContext;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryBase;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class SearchManagerBase {

    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(SearchManagerBase.class);
    /**
     * Upper bound on how many keywords getTopKeywords keeps.
     */
    private static final int KEYWORDS_MAX_NUM = 30;
    /**
     * Returned by the sortKeywords comparator so that the longer keyword sorts first.
     */
    private static final int SORT_MINUS_ONE = -1;

    public SearchResult getSearchResult(ParamBase paramBase, QueryBase queryBase, Collection<String> indexDirs)
            throws SearchException, ParseException {
        // preProcess runs before the pool lookup, so a subclass can adjust pool size, expiry or
        // paging values in paramBase before they are read.
        preProcess(paramBase);

        // 初始化
        Optional<IndexSearcher> searcherOpt = getSearchPool(paramBase).getSearcher(indexDirs);
        if (!searcherOpt.isPresent()) {
            throw new SearchException("Get Searcher failed.");
        }
        IndexSearcher indexSearcher = searcherOpt.get();
        // The try block starts only after a searcher is obtained, so the finally block never
        // releases a missing searcher.
        try {
            // 构建查询
            Query query = queryBase.create(paramBase);

            // 获得命中的总数
            int count = getTotalNumber(indexSearcher, query);

            // 获得排序集合
            TopDocs hits = getTopDocs(indexSearcher, query, getSearchRange(paramBase));

            // 组装查询结果
            return parseHits(indexSearcher, hits, count, paramBase);
        } finally {
            SearcherPool.release(indexSearcher);
        }
    }

    /**
     * Returns how many top hits to fetch so that the requested page is included. With pageSize 10
     * and firstPageSize 5, page 1 fetches 5 hits and page 3 fetches (3-1)*10+5 = 25 hits.
     */
    private int getSearchRange(ParamBase paramBase) {
        int pageIndex = paramBase.getPageIndex();
        int pageSize = paramBase.getPageSize();
        int firstPageSize = getFirstPageSize(paramBase.getFirstPageSize(), pageSize);
        if (pageIndex == 1) {
            return firstPageSize;
        } else {
            return (pageIndex - 1) * pageSize + firstPageSize;
        }
    }

    // 从连接池获取searcher池
    protected SearcherPool getSearchPool(ParamBase paramBase) {
        // Subclasses can override this method to pick another pool; pool size and expiry come from
        // paramBase.
        return SearcherPoolContext.getPool("default", paramBase.getPoolSize(), paramBase.getExpireTime());
    }

    /**
     * Hook with no effect in this class; it runs at the start of getSearchResult.
     */
    protected void preProcess(ParamBase paramBase) {
        //预处理，为子类提供
    }

    /**
     * One directory opens a fresh SearcherManager that is closed in finally. Several directories
     * use the pooled searcher, which is released to the pool in finally.
     */
    public List<Document> searchDocuments(ParamBase paramBase, QueryBase queryBase, Collection<String> indexDirs)
            throws SearchException, IOException {
        IndexSearcher searcher = null;
        SearcherManager searcherManager = null;
        try {
            // With exactly one directory a SearcherManager is opened for this call. Otherwise the
            // pooled searcher spans every directory in indexDirs.
            if (indexDirs.size() == 1) {
                searcherManager = getSearcherMr(indexDirs);
                searcher = searcherManager.acquire();
            } else {
                Optional<IndexSearcher> searcherOpt = getSearchPool(paramBase).getSearcher(indexDirs);

                if (searcherOpt.isPresent()) {
                    searcher = searcherOpt.get();
                }
            }
            if (searcher == null) {
                throw new SearchException("Get indexSearcher fail.");
            }

            // maxDoc is passed as the range, so every matching document is returned. An index with
            // no documents makes getTopDocs throw.
            TopDocs hits = getTopDocs(searcher, queryBase.create(paramBase), searcher.getIndexReader().maxDoc());
            return getDocuments(searcher, hits);
        } finally {
            // The searcher != null check covers the case where the pool returned nothing.
            // Searchers acquired from a manager are handed back by closeSearcherMr.
            if (searcherManager == null && searcher != null) {
                SearcherPool.release(searcher);
            }
            // 如果searcherManager不为null，则在SearcherManager#release中释放indexSearcher的引用
            closeSearcherMr(searcherManager, searcher);
        }

    }

    /**
     * Opens the first directory in the collection's iteration order and calls maybeRefresh before
     * acquire. The caller owns the manager and its FSDirectory; closeSearcherMr closes both.
     */
    private SearcherManager getSearcherMr(Collection<String> indexDirs) throws IOException {
        String indexDir = new ArrayList<>(indexDirs).get(0);
        FSDirectory fsDirectory = FSDirectory.open(Paths.get(indexDir));
        SearcherManager searcherManager = new SearcherManager(fsDirectory, null);
        searcherManager.maybeRefresh();
        return searcherManager;
    }

    private void closeSearcherMr(SearcherManager searcherManager, IndexSearcher indexSearcher) throws SearchException {
        if (searcherManager == null) {
            // searcherManager为null时无需释放，直接返回即可
            return;
        } else {
            try {
                // The directory is captured before the manager closes, so the inner finally can
                // close it even when release or close throws. The cast relies on the reader coming
                // from a DirectoryReader.
                Directory directory = ((DirectoryReader) indexSearcher.getIndexReader()).directory();
                try {
                    searcherManager.release(indexSearcher);
                    searcherManager.close();
                } finally {
                    directory.close();
                }
            } catch (IOException e) {
                // An IOException from release or either close is logged and rethrown as a
                // SearchException.
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "[closeSearcherMr]IOException", e);
                throw new SearchException("searcherManager close error.");
            }
        }
    }

    /**
     * Loads the stored fields of each hit in score order. A document whose load throws IOException
     * is logged and dropped, so the list can be shorter than scoreDocs. Null or empty hits give an
     * empty list.
     */
    private List<Document> getDocuments(IndexSearcher searcher, TopDocs hits) {
        if (hits == null || ArrayUtils.isEmpty(hits.scoreDocs)) {
            return Collections.emptyList();
        }

        return Arrays.stream(hits.scoreDocs).map(scoreDoc -> {
            Document document = null;
            try {
                document = searcher.doc(scoreDoc.doc);
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "[getDocuments]IOException", e);
            }
            return document;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    protected TopDocs getTopDocs(IndexSearcher indexSearcher, Query query, int range) throws SearchException {
        // A null query or an index with maxDoc 0 both throw "Init query failed.", so searching an
        // empty index fails rather than returning no hits.
        if (query == null || indexSearcher.getIndexReader().maxDoc() == 0) {
            throw new SearchException("Init query failed.");
        }
        try {
            return indexSearcher.search(query, range);
        } catch (IOException e) {
            throw new SearchException("Search failed. ", e);
        }
    }

    /**
     * Counts every match regardless of the fetch range; callers use this value as the total for
     * paging.
     */
    protected int getTotalNumber(IndexSearcher indexSearcher, Query query) throws SearchException {
        if (query == null) {
            throw new SearchException("Init query failed.");
        }
        try {
            return indexSearcher.count(query);
        } catch (IOException e) {
            throw new SearchException("Search failed. ", e);
        }
    }

    /**
     * Returns the zero-based offset of the first hit on a page. With pageSize 10 and firstPageSize
     * 5, page 2 starts at 5 and page 3 at (3-2)*10+5 = 15.
     */
    protected int getPageStart(int pageIndex, int pageSize, int firstPageSize) {
        if (pageIndex == 1) {
            return 0;
        } else {
            return (pageIndex - 2) * pageSize + getFirstPageSize(firstPageSize, pageSize);
        }
    }

    /**
     * Returns one past the last hit on the page, capped at totalHits. For page 3 above this is
     * min(25, totalHits), so with 22 hits page 3 covers hits 15 to 21.
     */
    protected int getPageEnd(int pageIndex, int pageSize, int totalHits, int firstPageSize) {
        int firstPageSizeTemp = getFirstPageSize(firstPageSize, pageSize);
        if (pageIndex == 1) {
            return Math.min(firstPageSizeTemp, totalHits);
        } else {
            return Math.min((pageIndex - 1) * pageSize + firstPageSizeTemp, totalHits);
        }
    }

    /**
     * A firstPageSize of 0 means the first page uses the normal page size.
     */
    private int getFirstPageSize(int firstPageSize, int defaultPageSize) {
        return firstPageSize == 0 ? defaultPageSize : firstPageSize;
    }

    protected Set<String> sortKeywords(Set<String> keywords) {
        // The comparator never returns 0, so no keyword counts as a duplicate and longer keywords
        // come first. Keywords of equal length keep the input's iteration order, so {"ab", "abcd",
        // "c"} becomes [abcd, ab, c].
        Set<String> resultSet = new TreeSet<>((srcKeyword, targetKeyword) -> srcKeyword.length() > targetKeyword.length() ? SORT_MINUS_ONE : 1);
        resultSet.addAll(keywords);
        return resultSet;
    }

    /**
     * Keeps the first 30 keywords in the set's iteration order. After sortKeywords these are the
     * 30 longest. Null or empty input gives an empty set, and the result is immutable.
     */
    protected Set<String> getTopKeywords(Set<String> objSet) {
        if (CollectionUtils.isEmpty(objSet)) {
            return Collections.emptySet();
        }

        return ImmutableSet.copyOf(Iterables.limit(objSet, KEYWORDS_MAX_NUM));
    }

    /**
     * Returns null in this class; subclasses override it to turn hits and the total count into a
     * SearchResult.
     */
    protected SearchResult parseHits(IndexSearcher searcher, TopDocs hits, int count, ParamBase paramBase)
            throws SearchException, ParseException {
        return null;
    }

    /**
     * Only counts matches, with no paging or document loading. Unlike getSearchResult, it does not
     * call preProcess first.
     */
    public int count(ParamBase paramBase, QueryBase queryBase, Collection<String> indexDirs) throws SearchException {
        Optional<IndexSearcher> searcherOpt = getSearchPool(paramBase).getSearcher(indexDirs);
        if (!searcherOpt.isPresent()) {
            throw new SearchException("Get Searcher failed.");
        }

        try {
            return getTotalNumber(searcherOpt.get(), queryBase.create(paramBase));
        } finally {
            SearcherPool.release(searcherOpt.get());
        }
    }
}
