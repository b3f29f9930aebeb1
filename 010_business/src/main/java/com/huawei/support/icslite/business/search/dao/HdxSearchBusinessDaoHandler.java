/*
 * Runs keyword searches over one document's search index plus any extension-library indexes, and
 * returns the hits together with the index's status, progress and queue position. getResult takes
 * an index record the caller already loaded, checks its state and the query, then builds the
 * directory list and a LibSearchParam before calling SearchProcessor. If a search other than type
 * "vf" finds nothing, it runs once more in the index's language. Each hit's docId is then replaced
 * with the newest content-pool entry for its library id, version and language, and the result is
 * converted to a DTO. The count, large-page and cache-eviction methods build index paths the same
 * way, from the storage adapter's root.
 */
package com.huawei.support.icslite.business.search.dao;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryCondition;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxSearchResult;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxSearchTopicDo;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.HdxIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.HdxIndexServiceHandler;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.docexport.util.HdxNaviUtils;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.task.manager.IndexTaskManager;
import com.huawei.support.icslite.business.search.convert.HdxSearchResultConverter;
import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.lucene.queryparser.classic.ParseException;

/**
 * CBB库搜索实现
 */
public enum HdxSearchBusinessDaoHandler {
    /**
     * Sole enum constant, so every caller shares one handler and one storage adapter.
     */
    INSTANCE;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(HdxSearchBusinessDaoHandler.class);

    /**
     * Set as the search type only when navigation conditions are present.
     */
    private static final String SEARCH_TYPE_NAVI = "search-type-navi";

    /**
     * The adapter is fetched once, but getIndexPath is called again on each search or eviction.
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();

    /**
     * 查询发布的文件
     *
     * @param hdxSearchQueryDto 校验后的查询参数
     * @param extDocIds 拓展信息文档id列表
     * @param hdxSearchDo 预先查询的IndexDb信息
     * @return SearchResultDto<HdxSearchTopicDto>
     */
    public SearchResultDto<HdxSearchTopicDto> getResult(HdxSearchQuery hdxSearchQueryDto, List<String> extDocIds,
        HdxIndexDo hdxSearchDo) {
        // A missing index record gives an empty result with the finished-status constant, progress
        // 0 and the document's queue location.
        if (hdxSearchDo == null) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Index is not exist. docId: {0}", hdxSearchQueryDto.getDocid());
            return new SearchResultDto<>(null, IcsIndexConstants.INDEX_TASKSTATUS_FINISH,
                IndexTaskManager.getInstance().getQueueLocation(hdxSearchQueryDto.getDocid()), 0d);
        } else if (StringUtils.equals(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING, hdxSearchDo.getState())) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Index is waiting to create. docId: {0}", hdxSearchQueryDto.getDocid());
            return new SearchResultDto<>(null, hdxSearchDo.getState(),
                IndexTaskManager.getInstance().getQueueLocation(hdxSearchQueryDto.getDocid()), 0d);
        }

        // validParam returns true when the query is unusable; the result then has no hits but
        // still carries the index status and progress.
        if (validParam(hdxSearchQueryDto)) {
            return getSearchResultDto(null, hdxSearchDo);
        }

        List<String> indexDirs = getIndexDirs(hdxSearchDo, extDocIds);
        // Empty when the storage root is blank, so no search runs.
        if (CollectionUtils.isEmpty(indexDirs)) {
            return getSearchResultDto(null, hdxSearchDo);
        }

        // 1.1. 查询公用参数的封装
        LibSearchParam searchParam = getSearchParam(hdxSearchQueryDto, getNaviSearchConditions(
            hdxSearchQueryDto.getDocid(), hdxSearchQueryDto.getNaviids()));

        // Stays null if the first search throws; convertToSearchResult turns null into an empty
        // DTO, which getSearchResultDto then fills in.
        HdxSearchResult searchResults = null;
        try {
            searchResults = SearchProcessor.searchHdxDoc(searchParam, indexDirs, "libtasktype");

            // 若类型不是视频帧的查询，且查出来的结果为空，则改用索引的语言重新查询
            if (!StringUtils.equals(hdxSearchQueryDto.getType(), "vf") && (searchResults == null
                || CollectionUtils.isEmpty(searchResults.getResultSet()))) {
                // The same param object is changed, so paging, filters and fields stay; only the
                // language moves from the system setting to the index's own.
                searchParam.setLang(hdxSearchDo.getLang());
                searchResults = SearchProcessor.searchHdxDoc(searchParam, indexDirs, "libtasktype");
            }
        } catch (SearchException | ParseException e) {
            // Search errors are logged and swallowed, so the caller gets an empty result, not an
            // exception.
            CodeCCUtils.INSTANCE.errorLog(LOG, "HdxSearch error.", e);
        }

        // 1.2. htmlhdx类型结果转为前端需要的格式
        SearchResultDto<HdxSearchTopicDto> searchResultDto = convertToSearchResult(searchResults);

        // 1.3. 返回结果值的封装
        return getSearchResultDto(searchResultDto, hdxSearchDo);
    }

    /**
     * 将SearchResult转成需要返回前端的格式
     *
     * @param searchResults 通过查询获取的libResult
     * @return SearchResultDto<HdxSearchTopicDto>
     */
    public SearchResultDto<HdxSearchTopicDto> convertToSearchResult(HdxSearchResult searchResults) {
        // Null input gives a default DTO with no hits.
        if (searchResults == null) {
            return new SearchResultDto<>();
        }
        List<HdxSearchTopicDo> searchTopicDos = searchResults.getResultSet();
        searchTopicDos = getHdxResultAfterCheck(searchTopicDos);

        // A new result is built with the original page info and search input, and the checked hits
        // are added in their original order.
        HdxSearchResult hdxSearchResult = new HdxSearchResult(searchResults.getHdxPageInfo());
        hdxSearchResult.setSearchInput(searchResults.getSearchInput());

        for (HdxSearchTopicDo searchTopicDo : searchTopicDos) {
            hdxSearchResult.addResult(searchTopicDo);
        }

        // 将searchResult格式转为前端所需的格式
        return HdxSearchResultConverter.INSTANCE.domain2dto(hdxSearchResult);
    }

    /**
     * getHdxResultAfterCheck
     *
     * @param searchTopicDos searchTopicDos
     * @return List<HdxSearchTopicDo>
     */
    public List<HdxSearchTopicDo> getHdxResultAfterCheck(List<HdxSearchTopicDo> searchTopicDos) {
        // A null or empty list is returned as it is.
        if (CollectionUtils.isEmpty(searchTopicDos)) {
            return searchTopicDos;
        }
        // Each hit object is changed in place; the new list holds the same objects in the same
        // order.
        return searchTopicDos.stream().map(this::getHdxDocDtoAfterCheck).collect(Collectors.toList());
    }

    /**
     * getHdxDocDtoAfterCheck
     *
     * @param hdxSearchTopicDo hdxSearchTopicDo
     * @return HdxSearchTopicDo
     */
    public HdxSearchTopicDo getHdxDocDtoAfterCheck(HdxSearchTopicDo hdxSearchTopicDo) {
        // The lookup uses only library id, version and language, not the hit's current docId.
        Optional<HdxContentDo> hdxContentDoOptional = getHdxContentDoByMustParams(hdxSearchTopicDo.getLibId(),
            hdxSearchTopicDo.getLibV(), hdxSearchTopicDo.getLang());
        // With no matching pool entry, the hit keeps its original docId.
        if (!hdxContentDoOptional.isPresent()) {
            return hdxSearchTopicDo;
        }

        HdxContentDo hdxContentDo = hdxContentDoOptional.get();
        // Both branches return the same object; they differ only in whether the docId was
        // overwritten. For example, a hit with docId "A" whose newest pool entry has docId "B" now
        // reports "B".
        if (!StringUtils.equals(hdxSearchTopicDo.getDocId(), hdxContentDo.getDocId())) {

            // 修改搜索结果中的文档ID
            hdxSearchTopicDo.setDocId(hdxContentDo.getDocId());
            return hdxSearchTopicDo;
        }
        return hdxSearchTopicDo;
    }

    /**
     * getHdxContentDoByMustParams
     *
     * @param libId libId
     * @param libVersion libVersion
     * @param language language
     * @return Optional<HdxContentDo>
     */
    public Optional<HdxContentDo> getHdxContentDoByMustParams(String libId, String libVersion, String language) {
        HdxContentDo paramContentDo = new HdxContentDo();
        paramContentDo.setLibId(libId);
        paramContentDo.setLibV(libVersion);
        paramContentDo.setLang(language);
        // The pool service takes a list of criteria; this one-element list asks for a single
        // combination.
        List<HdxContentDo> paramList = new ArrayList<>();
        paramList.add(paramContentDo);
        List<HdxContentDo> hdxContentDoList = HdxContentPoolServiceHandler.getInstance().getHdxList(paramList);
        if (CollectionUtils.isEmpty(hdxContentDoList)) {
            return Optional.empty();
        }
        // Sorts the returned list in place by lastModified, newest first, so index 0 is the
        // latest. Entries modified at 100 and 200 come back as [200, 100].
        if (hdxContentDoList.size() != 1) {
            hdxContentDoList.sort((contentDo1, contentDo2) -> Long.compare(contentDo2.getLastModified(),
                contentDo1.getLastModified()));
        }
        return Optional.of(hdxContentDoList.get(0));
    }

    private SearchResultDto<HdxSearchTopicDto> getSearchResultDto(SearchResultDto<HdxSearchTopicDto> searchResults,
        HdxIndexDo hdxIndexDo) {
        // A blank rate falls back to the finished-progress constant; a non-blank, non-numeric rate
        // makes Double.parseDouble throw NumberFormatException.
        double rate = Double.parseDouble(StringUtils.defaultIfBlank(hdxIndexDo.getRate(),
            IcsIndexConstants.INDEX_FINISHED_PROGRESS));
        // A null result gets a fresh DTO with the queue location from IndexTaskManager.
        if (searchResults == null) {
            return new SearchResultDto<>(null, hdxIndexDo.getState(),
                IndexTaskManager.getInstance().getQueueLocation(hdxIndexDo.getDocId()), rate);
        }

        // 增加索引进度
        searchResults.setProgress(rate);
        searchResults.setIndexTaskStatus(hdxIndexDo.getState());

        // 状态为10004时，队列位置由0开始，需要+1
        if (StringUtils.equals(hdxIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            searchResults.setQueueLocation(IndexTaskManager.getInstance().getQueueLocation(hdxIndexDo.getDocId()) + 1);
        }
        return searchResults;
    }

    /**
     * 查询主题数(包含扩展库查询)
     *
     * @param hdxSearchQueryDto 校验后的查询参数
     * @param extDocIds 拓展信息文档id列表
     * @param conditionMap conditionMap
     * @return 查询到的主题数
     */
    public int getResultCount(HdxSearchQuery hdxSearchQueryDto, List<String> extDocIds,
        Map<String, List<String>> conditionMap) throws SearchException {
        // Unlike getResult, an unusable query gives 0 here, with no index lookup.
        if (validParam(hdxSearchQueryDto)) {
            return 0;
        }

        String docId = hdxSearchQueryDto.getDocid();
        // This method loads the index record itself, where getResult takes it from the caller.
        HdxIndexDo hdxSearchDo = HdxIndexServiceHandler.getInstance().selectIndex(docId);

        if (hdxSearchDo == null) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Index is not exist. docId:{0}", docId);
            return 0;
        }
        // A waiting index counts as zero hits.
        if (StringUtils.equals(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING, hdxSearchDo.getState())) {
            return 0;
        }
        // conditionMap goes straight in as the navigation conditions, so a non-empty map switches
        // the search type to SEARCH_TYPE_NAVI unless the query type is "vf".
        LibSearchParam searchParam = getSearchParam(hdxSearchQueryDto, conditionMap);
        List<String> indexDirs = getIndexDirs(hdxSearchDo, extDocIds);
        return SearchProcessor.getResultCount(searchParam, indexDirs, "libtasktype");
    }

    /**
     * 判断是否是超页
     *
     * @param docId 文档id
     * @return 匹配到的结果数，0表示不是超页
     * @throws SearchException 查询异常
     */
    public int isLargePage(String docId) throws SearchException {
        // Blank docIds, missing index records and waiting indexes all give 0.
        if (StringUtils.isBlank(docId)) {
            return 0;
        }
        HdxIndexDo hdxSearchDo = HdxIndexServiceHandler.getInstance().selectIndex(docId);
        if (Objects.isNull(hdxSearchDo)) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Index is not exist. docId:{0}", docId);
            return 0;
        }
        if (StringUtils.equals(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING, hdxSearchDo.getState())) {
            CodeCCUtils.INSTANCE.infoLog(LOG, "Index is creating. docId:{0}", docId);
            return 0;
        }
        // Only cache, language, text and one field are set; there are no filters, paging or doc
        // path.
        LibSearchParam searchParam = new LibSearchParam();
        searchParam.setPoolSize(IcsIndexConstants.SEARCH_CACHE_POOL_SIZE);
        searchParam.setExpireTime(IcsIndexConstants.SEARCH_CACHE_POOL_EXPIRE_TIME);
        // 超页判断，这里不要到数据库取语言，直接给默认值
        searchParam.setLang(ConfigServiceHandler.getInstance().get("system.lang"));
        // 固定给一个关键词做超页判断
        searchParam.setSearchText("largePage");
        List<SearchField> fields = new ArrayList<>();
        fields.add(new SearchField("t_title", 10, true));
        searchParam.setSearchFields(fields);
        return SearchProcessor.getResultCount(searchParam, getIndexDirs(hdxSearchDo, Collections.emptyList()),
            "libtasktype");
    }

    /**
     * Returns true for a null query or a blank keyword or docId; isAnyBlank treats null, empty and
     * whitespace-only strings as blank.
     */
    private boolean validParam(HdxSearchQuery hdxSearchQueryDto) {
        if (hdxSearchQueryDto == null) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The hdxSearchQueryDto is null.");
            return true;
        }
        if (StringUtils.isAnyBlank(hdxSearchQueryDto.getKeyword(), hdxSearchQueryDto.getDocid())) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "The queryString or docId is null.");
            return true;
        }
        return false;
    }

    private LibSearchParam getSearchParam(HdxSearchQuery hdxSearchQueryDto,
        Map<String, List<String>> naviSearchConditions) {
        // Every search gets the same cache pool size and expiry constants.
        LibSearchParam searchParam = new LibSearchParam();
        searchParam.setPoolSize(IcsIndexConstants.SEARCH_CACHE_POOL_SIZE);
        searchParam.setExpireTime(IcsIndexConstants.SEARCH_CACHE_POOL_EXPIRE_TIME);

        // 视频帧类型不需要filter和分面条件
        if (!StringUtils.equals(hdxSearchQueryDto.getType(), "vf")) {
            // Each QueryCondition from the filter string is added as an extra condition.
            List<QueryCondition> queryMetas = SearchFilterDaoHandler.INSTANCE.getQueryMetas(
                hdxSearchQueryDto.getFilter(), "", true);
            queryMetas.forEach(searchParam::addExtraConditions);

            // 分面设置
            if (MapUtils.isNotEmpty(naviSearchConditions)) {
                // The type is set only when there are navigation conditions; otherwise it keeps
                // the LibSearchParam default.
                searchParam.setType(SEARCH_TYPE_NAVI);
                searchParam.addExtraConditions(naviSearchConditions);
            }
        }

        // 设置搜索语言
        searchParam.setLang(ConfigServiceHandler.getInstance().get("system.lang"));
        // 根据DocID取Path设置
        HdxContentDo hdxContentDo = HdxContentPoolServiceHandler.getInstance().get(hdxSearchQueryDto.getDocid());
        // The doc path is set only when the content pool has an entry for this docId.
        if (hdxContentDo != null) {
            searchParam.setDocPath(hdxContentDo.getPath());
        }

        // Paging values are copied without checks; any range rules are up to SearchProcessor.
        searchParam.setPageIndex(hdxSearchQueryDto.getPageindex());
        searchParam.setPageSize(hdxSearchQueryDto.getPagesize());
        searchParam.setFirstPageSize(hdxSearchQueryDto.getFirstpagesize());
        searchParam.setSearchText(hdxSearchQueryDto.getKeyword());

        // 设置查询字段
        List<SearchField> fields = new ArrayList<>();
        fields.add(new SearchField("navipath", 5, false));
        fields.add(new SearchField("t_title", 10, true));
        fields.add(new SearchField("t_content", 1, true));
        fields.add(new SearchField("tp_keywords", 1, false));
        searchParam.setSearchFields(fields);

        return searchParam;
    }

    /**
     * 根据导航id获取分面查询的condition值
     *
     * @param docId docId
     * @param naviIds 导航对象id
     * @return Map<String, List<String>> conditionMap
     */
    public Map<String, List<String>> getNaviSearchConditions(String docId, String naviIds) {
        // 根据位置获取导航数据
        List<NaviContentDo> naviByPosition = HdxNaviUtils.getNaviListByPositions(docId, naviIds);
        // With no navigation entries the map is empty, so getSearchParam adds no navigation
        // conditions.
        Map<String, List<String>> conditionMap = new HashMap<>();
        if (CollectionUtils.isEmpty(naviByPosition)) {
            return conditionMap;
        }

        // A single key maps to the topic ids of the found navigation entries, in the order
        // HdxNaviUtils returned them.
        conditionMap.put("topicidstring",
            naviByPosition.stream().map(NaviContentDo::getTopicId).collect(Collectors.toList()));
        return conditionMap;

    }

    /**
     * The main index directory comes first, then any extension directories. Each is the root plus
     * the relative directory, joined as plain strings with no separator added.
     */
    private List<String> getIndexDirs(HdxIndexDo hdxSearchDo, List<String> extDocIds) {
        List<String> indexDirs = new ArrayList<>();

        String indexRootDir = this.icsLiteStorageAdapter.getIndexPath();
        // A blank root gives an empty list; callers treat that as no search (getResult) or pass it
        // on (counts).
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Index root dir is null, from ics lite storage adapter");
            return indexDirs;
        }

        indexDirs.add(indexRootDir + hdxSearchDo.getIndexDir());

        // 增加扩展库内容
        if (CollectionUtils.isEmpty(extDocIds)) {
            CodeCCUtils.INSTANCE.debugLog(LOG, "Not exist extend lib. docId:{0}", hdxSearchDo.getDocId());
            return indexDirs;
        }

        // Extension directories are looked up from the extension document ids, not from the main
        // index record.
        List<String> extendIndexDirs = HdxIndexServiceHandler.getInstance().selectIndexDirByDocId(extDocIds);
        if (CollectionUtils.isEmpty(extendIndexDirs)) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Not get extend indexDirs. docId:{0}", hdxSearchDo.getDocId());
            return indexDirs;
        }
        extendIndexDirs.forEach(extendIndexDir -> indexDirs.add(indexRootDir + extendIndexDir));
        return indexDirs;
    }

    /**
     * 删除索引缓存
     *
     * @param docId docId
     * @return boolean
     */
    public boolean deleteIndexReaderCache(String docId) {
        // Returns false if the index record is missing or the root is blank; otherwise returns
        // what SearchProcessor reports for evicting the cached reader.
        HdxIndexDo hdxIndexDo = HdxIndexServiceHandler.getInstance().selectIndex(docId);
        if (hdxIndexDo == null) {
            return false;
        }
        String indexRootDir = this.icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Index root dir is null, from ics lite storage adapter");
            return false;
        }
        return SearchProcessor.deleteIndexReaderCache(indexRootDir + hdxIndexDo.getIndexDir(), "libtasktype");
    }

    /**
     * deleteVfIndexReaderCache
     *
     * @param indexRelativeDir indexRelativeDir
     * @return boolean
     */
    public boolean deleteVfIndexReaderCache(String indexRelativeDir) {
        // Takes a relative directory directly, with no index-record lookup, and joins it to the
        // root the same way getIndexDirs does.
        String indexRootDir = this.icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOG,
                "Delete vf index reader but index root dir is null from ics lite storage adapter");
            return false;
        }
        return SearchProcessor.deleteIndexReaderCache(indexRootDir + indexRelativeDir, "libtasktype");
    }
}
