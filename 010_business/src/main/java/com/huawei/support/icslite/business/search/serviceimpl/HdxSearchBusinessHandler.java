/*
 * Runs searches over a document's index and builds the filter-panel HTML with a hit count for each
 * filter option. A single lazily created instance holds a semaphore of five permits, and every
 * search runs between acquiring and releasing a permit; availablePermits reports that shared
 * state. A query of type "vf" is resolved through the virtual-folder record, its filter is cleared
 * and no extension documents are searched. Any other query searches the document's own index plus
 * the docIds of the extension documents of its base document. Filter HTML is read from a saved
 * file, each option is counted with its own filter, and the file is regenerated once if that pass
 * yields nothing.
 */
package com.huawei.support.icslite.business.search.serviceimpl;

import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.hdx.common.content.constant.HdxLibraryConstants;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.search.convert.HdxSearchResultConverter;
import com.huawei.support.icslite.business.search.convert.SearchQueryConverter;
import com.huawei.support.icslite.business.search.dao.HdxSearchBusinessDaoHandler;
import com.huawei.support.icslite.business.search.dao.SearchFilterDaoHandler;
import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchSortCommonDto;
import com.huawei.support.icslite.business.search.dto.SemaphoreDto;
import com.huawei.support.icslite.business.search.service.HdxSearchBusiness;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HdxSearchBusinessHandler
 *
 */
public class HdxSearchBusinessHandler implements HdxSearchBusiness {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxSearchBusinessHandler.class);
    /**
     * Pattern handed to SearchFilterDaoHandler.getFilters when it builds the filter string for one
     * option; it has two %s placeholders.
     */
    private static final String SORT_META_FILTER_FORMAT = "%s$%s@all";
    private static final int SEMAPHORE_PERIMETERS = 5;
    /**
     * Shared by every caller, because only one instance exists, so at most five permits are handed
     * out across all searches.
     */
    private final SemaphoreDto semaphoreDto = new SemaphoreDto(SEMAPHORE_PERIMETERS);

    private HdxSearchBusinessHandler() {
    }

    /**
     * getInstance
     *
     * @return HdxSearchBusinessHandler
     */
    public static HdxSearchBusinessHandler getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily,
        // and JVM class initialisation makes that creation happen once.
        return HdxSearchBusinessHandlerHolder.INSTANCE;
    }

    /**
     * get search result
     *
     * @param hdxSearchQuery searchQuery
     * @return SearchResultDto<HdxSearchTopicDto>
     */
    @Override
    public SearchResultDto<HdxSearchTopicDto> getHdxSearchResult(HdxSearchQuery hdxSearchQuery) {
        SearchResultDto<HdxSearchTopicDto> searchResultDto = new SearchResultDto<>();
        // A null query returns an empty result without taking a permit.
        if (hdxSearchQuery == null) {
            return searchResultDto;
        }
        // The finally block returns the permit even when the search throws, so a failing search
        // does not shrink the pool.
        try {
            // 尝试获取信号量的
            semaphoreDto.acquire();
            if (StringUtils.equals("vf", hdxSearchQuery.getType())) {
                // This changes the caller's query object, so the cleared filter stays on it after
                // the call.
                hdxSearchQuery.setFilter("");
                HdxIndexDo hdxSearchDo = HdxSearchResultConverter.INSTANCE.domainToHdxIndexDo(
                        VirtualFolderBusinessHandler.getInstance().getVfByDocId(hdxSearchQuery.getDocid())
                );
                // An empty list means no extension document indexes join a virtual-folder search.
                searchResultDto = HdxSearchBusinessDaoHandler.INSTANCE.getResult(hdxSearchQuery, Collections.emptyList(), hdxSearchDo);
            } else {
                // 获取此文档的关联文档的索引目录
                searchResultDto = HdxSearchBusinessDaoHandler.INSTANCE.getResult(hdxSearchQuery, getExtendLibIndexDir(hdxSearchQuery.getDocid()),
                        HdxIndexServiceHandler.getInstance().selectIndex(hdxSearchQuery.getDocid()));
            }
        } finally {
            // 释放信号量
            semaphoreDto.release();
        }
        return searchResultDto;
    }

    /**
     * 获取过滤框html
     *
     * @param searchFilterQuery 查询条件
     * @return 过滤框html
     */
    @Override
    public String getFilterHtmlPieces(SearchFilterQuery searchFilterQuery) {
        // A blank result means the saved HTML had no "search-filter-item" elements or could not be
        // read.
        String filterHtml = getFilterHtmlPiecesWithCounting(searchFilterQuery);
        // 计算出新的数量
        if (StringUtils.isBlank(filterHtml)) {
            // 重新生成html片段
            generateFilterHtmlPieces(searchFilterQuery.getDocid());
            // 重新计算
            return getFilterHtmlPiecesWithCounting(searchFilterQuery);
        }
        return filterHtml;
    }

    private String getFilterHtmlPiecesWithCounting(SearchFilterQuery searchFilterQuery) {
        try {
            // The converted query is a fresh object, so the per-option setFilter calls below do
            // not touch the caller's SearchFilterQuery.
            HdxSearchQuery hdxSearchQuery = SearchQueryConverter.INSTANCE.domainToHdxSearchQuery(searchFilterQuery);
            Document document = Jsoup.parse(FileUtils.getFile(SearchFilterDaoHandler.INSTANCE.getNewHtmlSavePath(hdxSearchQuery.getDocid(),
                    "hdx")));
            // 获得查询条件
            Elements bigTypes = document.getElementsByClass("search-filter-item");
            if (CollectionUtils.isEmpty(bigTypes)) {
                return "";
            }
            // 获取docId对应的导航
            Map<String, List<String>> searchConditions = HdxSearchBusinessDaoHandler.INSTANCE.getNaviSearchConditions(hdxSearchQuery.getDocid(), hdxSearchQuery.getNaviids());
            List<String> indexDirs = getExtendLibIndexDir(hdxSearchQuery.getDocid());
            // The original filter is captured before the loop, because getCount overwrites the
            // query's filter for each option; without this copy each option would be combined with
            // the previous option's filter.
            String advSearchFilters = hdxSearchQuery.getFilter();
            // 每一个大分类，都需要计数
            for (Element element : bigTypes) {
                Element bigTypeElement = element.selectFirst(".search-filter-title");
                if (Objects.isNull(bigTypeElement)) {
                    // A group without a title element, or without option links, is left unchanged
                    // and gets no toggle call.
                    continue;
                }
                // 小分类筛选
                Elements smallTypeElements = element.select("ul li a");
                if (CollectionUtils.isEmpty(smallTypeElements)) {
                    continue;
                }
                int count = 0;
                // The title element's id identifies the group and is paired with each option's id
                // to build that option's filter.
                String bigTypeId = bigTypeElement.attr("id");
                for (Element smallTypeEle : smallTypeElements) {
                    String filters = SearchFilterDaoHandler.INSTANCE.getFilters(new SearchSortCommonDto(bigTypeId, smallTypeEle.attr("id"),
                                    0), advSearchFilters,
                            SORT_META_FILTER_FORMAT);
                    // 计数
                    int sortCount = getCount(hdxSearchQuery, indexDirs, searchConditions, filters);
                    // 排序相关
                    count = SearchFilterDaoHandler.INSTANCE.update(count, smallTypeEle, sortCount);
                }
                // 排序，大分类的显示比例
                SearchFilterDaoHandler.INSTANCE.toggle(count, element);
            }
            // Returns the whole edited document, not just the filter items.
            return document.toString();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get filterHtml pieces error.", e);
            // The empty string makes getFilterHtmlPieces regenerate the file and retry.
            return "";
        }

    }

    private int getCount(HdxSearchQuery hdxSearchQuery, List<String> indexDirs, Map<String, List<String>> searchConditions, String filters) {
        // 小分类 字段为空，赋值为隐藏
        if (StringUtils.isBlank(filters)) {
            // A blank filter counts as zero and runs no query.
            return 0;
        }
        // 设置过滤条件
        hdxSearchQuery.setFilter(filters);
        // 获取小分类过滤后的结果的数量
        return getSortCount(hdxSearchQuery, indexDirs, searchConditions);
    }

    /**
     * get semaphoreDto availablePermits count
     *
     * @return boolean
     */
    @Override

    public boolean availablePermits() {
        return semaphoreDto.availablePermits();
    }

    /**
     * delete Index Reader Cache
     *
     * @param docId docId
     * @return boolean
     */
    @Override

    public boolean deleteIndexReaderCache(String docId) {
        return HdxSearchBusinessDaoHandler.INSTANCE.deleteIndexReaderCache(docId);
    }

    /**
     * is large page
     *
     * @param docId docId
     * @return boolean
     */
    @Override
    public boolean isLargePage(String docId) {
        try {
            // Any nonzero value from the DAO counts as a large page.
            return HdxSearchBusinessDaoHandler.INSTANCE.isLargePage(docId) != 0;
        } catch (SearchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "IsLargePage error.", e);
            return false;
        }
    }

    /**
     * Returns the hit count for the query as filtered; a SearchException is logged and counted as
     * 0, so one failing option does not abort the whole panel.
     */
    private int getSortCount(HdxSearchQuery hdxSearchQuery, List<String> indexDirs, Map<String, List<String>> conditionMap) {
        int count = 0;
        try {
            count = HdxSearchBusinessDaoHandler.INSTANCE.getResultCount(hdxSearchQuery, indexDirs, conditionMap);
        } catch (SearchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Get sort count error.", e);
        }
        return count;
    }

    /**
     * Collects docIds, not paths. For a mend document the base is looked up first. For example, a
     * mend document M whose base B has extensions E1 and E2 yields [E1, E2]. An unknown docId
     * yields an empty list.
     */
    private List<String> getExtendLibIndexDir(String docId) {
        HdxContentDo hdxLibDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        List<String> extendIds = new ArrayList<>();
        if (hdxLibDo == null) {
            return extendIds;
        }
        // 基本文档为补充文档时，取得基本文档；其他情况直接返回
        HdxContentDo hdxBaseDo = hdxLibDo;
        if (StringUtils.equals(hdxLibDo.getLibType(), HdxLibraryConstants.LIBTYPE_MEND)) {
            hdxBaseDo = HdxContentPoolServiceHandler.getInstance().getBaseByMend(docId);
        }

        List<HdxContentDo> hdxContentDos = HdxContentPoolServiceHandler.getInstance().getExtendList(hdxBaseDo);
        if (CollectionUtils.isNotEmpty(hdxContentDos)) {
            hdxContentDos.forEach(hdxContentDo -> extendIds.add(hdxContentDo.getDocId()));
        }
        return extendIds;
    }

    /**
     * generate FilterHtml Pieces
     *
     * @param docId docId
     * @return boolean
     */
    @Override
    public boolean generateFilterHtmlPieces(String docId) {
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(docId);
        if (hdxContentDo == null) {
            // Unknown documents produce no HTML and return false.
            return false;
        }
        // The filter HTML is generated from "profile.xml" under the document's stored path.
        return SearchFilterDaoHandler.INSTANCE.generateFilterHtmlPieces(docId, hdxContentDo.getPath(), "profile.xml", "hdx");
    }

    private static class HdxSearchBusinessHandlerHolder {
        private static final HdxSearchBusinessHandler INSTANCE = new HdxSearchBusinessHandler();

        private HdxSearchBusinessHandlerHolder() {
        }
    }
}
