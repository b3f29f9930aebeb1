/*
 * Serves "tripletasktype" searches. It supplies that task type's searcher pool and reduces the
 * hits to one result whose keywords are the stored "tail" value of the top-ranked document. The
 * query for this task type is built by TripleQuery from head and relation terms.
 */
package com.huawei.support.icscbb.commonsearch.search.manager;

import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchDocDto;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchResult;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.pool.SearcherPool;
import com.huawei.support.icscbb.commonsearch.lucene.search.pool.SearcherPoolFactory;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.search.entity.TripleSearchParam;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

/**
 * Triple Task Search Manager class.
 */
public class TripleSearchManager extends SearchManagerBase {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(TripleSearchManager.class);

    /**
     * 根据任务类型获取资源池
     *
     * @param paramBase 检索条件
     * @return 返回检索资源池
     */
    @Override
    protected SearcherPool getSearchPool(ParamBase paramBase) {
        // The pool key matches the "tripletasktype" string that SearchManagerFactory and
        // QueryFactory use to pick the triple classes.
        return SearcherPoolFactory.getInstance().getPool("tripletasktype", paramBase.getPoolSize(),
                paramBase.getExpireTime());
    }

    @Override
    protected SearchResult parseHits(IndexSearcher searcher, TopDocs hits, int count, ParamBase paramBase)
            throws SearchException, ParseException {
        TripleSearchParam tripleSearchParam = null;
        if (paramBase instanceof TripleSearchParam) {
            tripleSearchParam = (TripleSearchParam) paramBase;
        }
        if (hits == null || hits.totalHits.value == 0L || tripleSearchParam == null) {
            // Returns null, not an empty SearchResult as LibSearchManager does, so callers of this
            // manager must check for null.
            return null;
        }
        SearchResult searchResult = new SearchResult(count);
        ScoreDoc[] scoreDocs = hits.scoreDocs;
        try {
            // Only the top-scoring hit is read; every other hit is ignored, although the result
            // still reports the full count.
            Document doc = searcher.doc(scoreDocs[0].doc);
            String tail = doc.get("tail");
            SearchDocDto searchDocDto = new SearchDocDto();
            searchDocDto.setKeywords(tail);
            searchResult.addResult(searchDocDto);
        } catch (IOException e) {
            // A read failure is logged and swallowed, so the caller gets a result with the count
            // but no documents instead of an exception.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "ParseHits occur error.", e);
        }
        return searchResult;
    }
}
