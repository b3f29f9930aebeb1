/*
 * Answers search, content-info and search-filter requests for documents, mostly by delegating to
 * the search and filter DAO singletons. Each full search passes through semaphoreDto's acquire and
 * release. Filter HTML is read from a file saved per document and resource type, and every filter
 * link is annotated with a result count from a separate count query. When that file yields no
 * usable filter items, the pieces are regenerated from the document's configuration files and read
 * again once. A marker file, written during generation, decides whether the "ics_hdx" or "ics"
 * file is read.
 */
package com.huawei.support.icslite.business.search.serviceimpl;

import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.IcsContentService;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.search.dao.IcsSearchBusinessDaoHandler;
import com.huawei.support.icslite.business.search.dao.SearchFilterDaoHandler;
import com.huawei.support.icslite.business.search.dto.IcsSearchContentDto;
import com.huawei.support.icslite.business.search.dto.IcsSearchQuery;
import com.huawei.support.icslite.business.search.dto.IcsSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchSortCommonDto;
import com.huawei.support.icslite.business.search.dto.SemaphoreDto;
import com.huawei.support.icslite.business.search.service.IcsSearchBusiness;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class IcsSearchBusinessHandler implements IcsSearchBusiness {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(IcsSearchBusinessHandler.class);
    /**
     * Passed to getFilters for building filter strings; formatting two values "x" and "y" with it
     * gives "x$y".
     */
    private static final String SORT_META_FILTER_FORMAT = "%s$%s";
    private static final int SEMAPHORE_PERMISSIONS = 5;

    private final IcsContentService icsContentService = IcsContentPoolServiceHandler.getInstance();
    /**
     * Created with 5 permits; getSearchResult acquires and releases it around every full search.
     */
    private final SemaphoreDto semaphoreDto = new SemaphoreDto(SEMAPHORE_PERMISSIONS);

    private IcsSearchBusinessHandler() {
    }

    public static IcsSearchBusinessHandler getInstance() {
        return IcsSearchBusinessHandlerHolder.INSTANCE;
    }

    @Override
    public SearchResultDto<IcsSearchTopicDto> getSearchResult(IcsSearchQuery icsSearchQuery) {
        SearchResultDto<IcsSearchTopicDto> icsSearchResultDto = new SearchResultDto<>();
        if (icsSearchQuery == null) {
            // A null query skips the DAO and the semaphore and returns an empty result object.
            return icsSearchResultDto;
        }
        try {
            semaphoreDto.acquire();
            icsSearchResultDto = IcsSearchBusinessDaoHandler.INSTANCE.getSearchResult(icsSearchQuery);
        } finally {
            // Release sits in finally so the permit goes back even when the DAO search throws.
            semaphoreDto.release();
        }
        return icsSearchResultDto;
    }

    @Override
    public IcsSearchContentDto getContentInfo(String docId) {
        IcsContentDo icsContentDo = icsContentService.get(docId);
        // Stays null when the content pool has no entry for docId, so callers must handle a null
        // result.
        IcsSearchContentDto icsSearchContentDto = null;
        if (icsContentDo != null) {
            icsSearchContentDto = new IcsSearchContentDto();
            icsSearchContentDto.setDocId(icsContentDo.getDocId());
            icsSearchContentDto.setProductName(icsContentDo.getProductName());
            icsSearchContentDto.setProductVersion(icsContentDo.getProductV());
        }

        return icsSearchContentDto;
    }

    @Override
    public boolean availablePermits() {
        // Reports semaphoreDto's answer unchanged.
        return semaphoreDto.availablePermits();
    }

    @Override
    public boolean deleteIndexReaderCache(String docId) {
        return IcsSearchBusinessDaoHandler.INSTANCE.deleteIndexReaderCache(docId);
    }

    @Override
    public String getFilterHtmlPieces(SearchFilterQuery searchFilterQuery) {
        String docId = searchFilterQuery.getDocid();
        String filterHtml = getFilterHtmlPiecesWithCounting(searchFilterQuery);
        // A blank result covers both a missing or unreadable file and a file with no
        // "search-filter-item" elements; regenerating and reading once more is the only retry.
        if (StringUtils.isBlank(filterHtml)) {
            generateIcsFilterHtmlPieces(docId);
            return getFilterHtmlPiecesWithCounting(searchFilterQuery);
        }

        // check filter whether exist
        Document document = Jsoup.parse(filterHtml);
        // A non-blank result still needs checkbox filter items; without them the pieces are
        // rebuilt, and the second read is returned whatever it holds.
        Elements elements = document.select("div[class=search-filter-item input-checkbox]");
        if (CollectionUtils.isEmpty(elements)) {
            generateIcsFilterHtmlPieces(docId);
            return getFilterHtmlPiecesWithCounting(searchFilterQuery);
        }

        return filterHtml;
    }

    private String getFilterHtmlPiecesWithCounting(SearchFilterQuery searchFilterQuery) {
        try {
            Document document = Jsoup.parse(FileUtils.getFile(SearchFilterDaoHandler.INSTANCE.
                getNewHtmlSavePath(searchFilterQuery.getDocid(), getResTypeByMarkerFile(searchFilterQuery.getDocid()))));

            Elements bigTypes = document.getElementsByClass("search-filter-item");
            if (CollectionUtils.isEmpty(bigTypes)) {
                return "";
            }

            for (Element element : bigTypes) {
                Element bigTypeElement = element.selectFirst(".search-filter-title");
                if (Objects.isNull(bigTypeElement)) {
                    continue;
                }

                Elements smallTypeElements = element.select("ul li a");
                if (CollectionUtils.isEmpty(smallTypeElements)) {
                    // Items without a title or without any links are left in the document
                    // unchanged.
                    continue;
                }

                // Accumulates across the item's links through update, then drives toggle for the
                // whole item.
                int count = 0;
                String bigTypeId = bigTypeElement.attr("id");
                for (Element smallTypeEle : smallTypeElements) {
                    // Each link's filter combines the item's title id, the link id and the query's
                    // current filter; one count search runs per link.
                    String filters = SearchFilterDaoHandler.INSTANCE.getFilters(new SearchSortCommonDto(bigTypeId, smallTypeEle.attr("id"), 0),
                        searchFilterQuery.getFilter(), SORT_META_FILTER_FORMAT);

                    int sortCount = getSortCount(searchFilterQuery.getDocid(), searchFilterQuery.getKeyword(), filters);
                    count = SearchFilterDaoHandler.INSTANCE.update(count, smallTypeEle, sortCount);
                }

                SearchFilterDaoHandler.INSTANCE.toggle(count, element);
            }
            // Returns the whole parsed document with counts applied, not just the filter items.
            return document.toString();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get filterHtml pieces error.", e);
            return "";
        }
    }

    @Override
    public boolean generateIcsFilterHtmlPieces(String docId) {
        IcsContentDo icsContentDo = IcsContentPoolServiceHandler.getInstance().get(docId);
        if (icsContentDo == null) {
            return false;
        }

        String icsPath = icsContentDo.getPath();
        // Only the second generation's outcome is returned; the "ics_hdx" pieces from profile.xml
        // are written first so their file can be checked below.
        SearchFilterDaoHandler.INSTANCE.generateFilterHtmlPieces(docId, icsPath, "profile.xml", "ics_hdx");
        boolean hasResult = SearchFilterDaoHandler.INSTANCE.generateFilterHtmlPieces(docId, icsPath,
            "resources/infocenter_service/conf/search.xml", "ics");

        String globalFilterFilePath = SearchFilterDaoHandler.INSTANCE.getNewHtmlSavePath(docId, "ics_hdx");
        // When search.xml produced nothing but profile.xml left an "ics_hdx" file, the marker is
        // created so later reads use that file.
        if (!hasResult && FileUtils.getFile(globalFilterFilePath).exists()) {
            IcsSearchBusinessDaoHandler.INSTANCE.createHdxFilterMarkupFile(docId);
        }
        return hasResult;
    }

    /**
     * Determine the resource filter type based on the marker file
     *
     * @param docId document id
     * @return resource filter type
     */
    public String getResTypeByMarkerFile(String docId) {
        // Checks only whether the marker file exists; any other state selects "ics".
        return IcsSearchBusinessDaoHandler.INSTANCE.getHdxFilterMarkerFile(docId).exists() ? "ics_hdx" : "ics";
    }

    private int getSortCount(String docId, String keyword, String filters) {
        if (StringUtils.isBlank(filters)) {
            // A blank filter counts as zero and runs no search.
            return 0;
        }
        IcsSearchQuery icsSearchQuery = new IcsSearchQuery();
        icsSearchQuery.setKeyword(keyword);
        icsSearchQuery.setDocid(docId);
        icsSearchQuery.setFilter(filters);
        int count = 0;
        try {
            count = IcsSearchBusinessDaoHandler.INSTANCE.getIcsResultCount(icsSearchQuery);
        } catch (SearchException e) {
            // A failed count is logged and treated as zero, so one bad filter does not break the
            // whole HTML.
            CodeCCUtils.INSTANCE.errorLog(LOG, "Ics Get smallType count error. docId: {0}", e, docId);
        }
        return count;
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so every caller gets
     * the same handler and one shared semaphoreDto.
     */
    private static class IcsSearchBusinessHandlerHolder {
        private static final IcsSearchBusinessHandler INSTANCE = new IcsSearchBusinessHandler();
    }
}
