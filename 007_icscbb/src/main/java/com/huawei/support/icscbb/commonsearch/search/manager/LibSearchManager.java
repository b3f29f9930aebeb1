/*
 * Serves library ("libtasktype") searches on top of SearchManagerBase. It supplies the searcher
 * pool, normalizes the search key through HwicsSearchUtils, and turns one page of Lucene hits into
 * SearchDocDto results. For each hit on the page it loads the stored document. Fields flagged for
 * highlighting in the request go through CommonHighlighter, using a phrase query built once per
 * page, and the keywords found in the highlighted text are attached as a JSON array. Other fields
 * are copied as stored. Paging bounds come from the inherited getPageStart and getPageEnd.
 */
package com.huawei.support.icscbb.commonsearch.search.manager;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchDocDto;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchResult;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.highlight.CommonHighlighter;
import com.huawei.support.icscbb.commonsearch.lucene.search.pool.SearcherPool;
import com.huawei.support.icscbb.commonsearch.lucene.search.pool.SearcherPoolFactory;
import com.huawei.support.icscbb.commonsearch.lucene.search.service.SearchManagerBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.PhraseQueryUtils;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.SearchUtils;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.commonsearch.search.util.HwicsSearchUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;

public class LibSearchManager extends SearchManagerBase {
    /**
     * When a document yields more than 30 distinct keywords, getTopKeywords trims the list; 30 or
     * fewer are serialized whole.
     */
    private static final int KEYWORDS_MAX_NUM = 30;
    /**
     * Initial capacity of the per-document keyword set, not a limit on how many keywords it can
     * hold.
     */
    private static final int ARRAY_DEFAULT_SIZE = 50;
    /**
     * The highlight query is built on this field name and the highlighter analyzes every
     * highlighted value under it too, whatever the value's real field is, so the query terms and
     * the text refer to one field.
     */
    private static final String HIGHLIGHT_FIELD_NAME = "t_highlight";
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(LibSearchManager.class);

    @Override
    protected SearcherPool getSearchPool(ParamBase paramBase) {
        return SearcherPoolFactory.getInstance().getPool("libtasktype", paramBase.getPoolSize(),
                paramBase.getExpireTime());
    }

    @Override
    protected void preProcess(ParamBase paramBase) {
        // Only LibSearchParam requests are pre-handled; any other ParamBase passes through
        // unchanged.
        if (paramBase instanceof LibSearchParam) {
            LibSearchParam searchParam = (LibSearchParam) paramBase;
            HwicsSearchUtils.preHandleSearchKey(searchParam);
        }
    }

    @Override
    protected SearchResult parseHits(IndexSearcher searcher, TopDocs hits, int count, ParamBase paramBase)
            throws SearchException, ParseException {
        LibSearchParam libSearchParam = null;
        if (paramBase instanceof LibSearchParam) {
            libSearchParam = (LibSearchParam) paramBase;
        }
        SearchResult searchResult = new SearchResult(count);
        // Unlike TripleSearchManager, this returns an empty result that still carries the total
        // count, never null, when there are no hits or the param has the wrong type.
        if (hits == null || hits.totalHits.value == 0L || libSearchParam == null) {
            return searchResult;
        }
        int pageIndex = libSearchParam.getPageIndex();
        int pageSize = libSearchParam.getPageSize();
        int firstPageSize = libSearchParam.getFirstPageSize();
        int start = getPageStart(pageIndex, pageSize, firstPageSize);
        int end = getPageEnd(pageIndex, pageSize, count, firstPageSize);
        // An inverted range means the requested page lies past the available hits, so an empty
        // page is returned.
        if (start > end) {
            return searchResult;
        }
        // Built once and shared by every document on the page, so a parse failure here fails the
        // whole page before any document is read.
        Query highlightQuery = getHighlightQuery(libSearchParam);
        ScoreDoc[] scoreDocs = hits.scoreDocs;
        for (int index = start; index < end; index++) {
            try {
                Document doc = searcher.doc(scoreDocs[index].doc);
                SearchDocDto searchDoc = parseDocument(doc, libSearchParam, highlightQuery);
                searchDoc.setScore(scoreDocs[index].score);
                searchResult.addResult(searchDoc);
            } catch (IOException e) {
                // A read failure on any single hit aborts the whole page instead of skipping that
                // document.
                throw new SearchException("ParseHits occur error.", e);
            }
        }
        return searchResult;
    }

    /**
     * Phrase query over the highlight field from the request's text, language and doc path; it is
     * used only for highlighting, not for matching documents.
     */
    private Query getHighlightQuery(LibSearchParam libSearchParam) throws ParseException {
        return PhraseQueryUtils.getQuery(HIGHLIGHT_FIELD_NAME, libSearchParam.getSearchText(),
                libSearchParam.getLang(), libSearchParam.getDocPath());
    }

    /**
     * Each stored field is copied to the DTO, and highlighted fields are replaced by their
     * highlighted text. The keywords gathered from all highlighted values become the document's
     * keyword list, falling back to the raw search text when none are found.
     */
    private SearchDocDto parseDocument(Document doc, LibSearchParam libSearchParam, Query highlightQuery) {
        // 需要高亮的字段
        Set<String> highLightFields = getHighLightField(libSearchParam);
        SearchDocDto searchDoc = new SearchDocDto();
        List<IndexableField> fields = doc.getFields();
        Set<String> keywords = new HashSet<>(ARRAY_DEFAULT_SIZE);
        String lang = libSearchParam.getLang();
        CommonHighlighter commonHighlighter = new CommonHighlighter(highlightQuery, lang);
        for (IndexableField field : fields) {
            String name = field.name();
            String[] values = doc.getValues(name);
            // The highlight set is recomputed for every document from the request's search fields;
            // names not flagged as highlighted keep their stored values.
            if (!highLightFields.contains(name)) {
                // 不需要高亮的字段
                searchDoc.addField(name, values);
                continue;
            }
            String[] highlightValues = new String[values.length];
            int index = 0;
            for (String value : values) {
                String highLightText = "";
                try {
                    highLightText = commonHighlighter.highlight(HIGHLIGHT_FIELD_NAME, value,
                            libSearchParam.getMaxNumFragments());
                } catch (Exception e) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "Text highlight occur unknown exception.", e);
                }
                highlightValues[index++] = highLightText;
                Set<String> subKeywords = SearchUtils.getKeywords(highLightText);
                keywords.addAll(subKeywords);
            }
            searchDoc.addField(name, highlightValues);
        }
        // A single-term search skips keyword extraction: search text foo gives keywords [foo], a
        // bracketed string that is not quoted JSON.
        if (SearchUtils.isTermQuery(libSearchParam.getSearchText())) {
            searchDoc.setKeywords("[" + libSearchParam.getSearchText() + "]");
        } else {
            Set<String> sortKeywords = sortKeywords(keywords);
            // When highlighting found no keywords, the search text itself becomes the only entry,
            // so the keyword list is never an empty array.
            if (CollectionUtils.isEmpty(sortKeywords)) {
                sortKeywords.add(libSearchParam.getSearchText());
            }
            // For example, 45 sorted keywords are cut down by getTopKeywords, while 12 are written
            // as a JSON array unchanged.
            if (sortKeywords.size() > KEYWORDS_MAX_NUM) {
                searchDoc.setKeywords(JSON.toJSONString(getTopKeywords(sortKeywords)));
            } else {
                searchDoc.setKeywords(JSON.toJSONString(sortKeywords));
            }
        }
        return searchDoc;
    }

    /**
     * Collects the field names whose SearchField is flagged for highlighting; duplicate names
     * collapse in the set.
     */
    private Set<String> getHighLightField(LibSearchParam libSearchParam) {
        List<SearchField> highLightFields = libSearchParam.getAllSearchFields();
        Set<String> highLightFieldSet = new HashSet<>();
        highLightFields.forEach(searchField -> {
            if (searchField.isHighLight()) {
                highLightFieldSet.add(searchField.getFieldName());
            }
        });
        return highLightFieldSet;
    }
}
