/*
 * Runs keyword searches over the Lucene indexes built for one document and turns the hits into
 * paged topic DTOs for display. getSearchResult checks the document's index record in the
 * database, builds a LibSearchParam from the query, resolves every index directory of the document
 * under the storage index root, and searches them with SearchProcessor. If nothing is found it
 * retries in the index's own language. Each hit has its document id moved to the newest matching
 * content record. It is then mapped by its "type" field to a pid, docNav or ics builder, with
 * shared fields filled in afterwards. A marker file per document chooses the field prefix used for
 * filter conditions.
 */
package com.huawei.support.icslite.business.search.dao;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageInstance;
import com.huawei.support.icscbb.commonsearch.index.entity.PidDo;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchDocDto;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchResult;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryCondition;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.HighlightUtils;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.commonsearch.searchdb.dto.IcsIndexDo;
import com.huawei.support.icscbb.commonsearch.searchdb.service.impl.IcsIndexServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.json.JsonUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.index.task.manager.IndexTaskManager;
import com.huawei.support.icslite.business.search.dto.IcsSearchQuery;
import com.huawei.support.icslite.business.search.dto.IcsSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.util.SearchUtils;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.lucene.queryparser.classic.ParseException;

/**
 * <h1>功能描述</h1> Ics检索业务处理类<br>
 */
public enum IcsSearchBusinessDaoHandler {
    /**
     * 枚举实例
     */
    INSTANCE;

    /**
     * Goes through CodeCCUtils rather than being called directly.
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsSearchBusinessDaoHandler.class);

    /**
     * I18n key of a topic URL template whose {0}, {1} and {2} placeholders are filled in
     * getTopicPathLiHtml.
     */
    private static final String BROWSE_TOPIC_URL_FOUR_PARAM = "browse.topic.url.four.param.include.topicid";

    /**
     * I18n key of the portal URL template with {0} as document id and {1} as doc-nav id, used for
     * the "more" link.
     */
    private static final String BROWSE_PORTAL_URL_TWO_PARAM = "browse.portal.url.two.param";

    private static final String SEARCH_FILTER_SHOW = "search.filter.show";

    /**
     * Index field that holds the doc-nav id of a docNav hit.
     */
    private static final String INDEX_KEY_DOCNAVI_ID = "docnavid";

    /**
     * Format arguments in order are the CSS class, the path after /icslite/ and the link text; the
     * text is HTML-encoded by callers where it comes from the index.
     */
    private static final String TOPIC_NAVI_PATH_LI = "<li>"
        + "<a target='_blank' class='%s' rel='noopener noreferrer' href='/icslite/%s'>%s</a>"
        + "</li>";

    /**
     * A docNav hit lists at most this many pid links; any beyond it collapse into a single "more"
     * link.
     */
    private static final int MAX_PID_NUM = 3;

    /**
     * Gives the index root path that is joined with each record's relative index directory.
     */
    private final IcsLiteStorageAdapter icsLiteStorageAdapter;

    /**
     * Keys are values of the index field "type"; a hit whose type has no entry here is dropped
     * from the results.
     */
    private final Map<String, BiFunction<SearchDocDto, String, IcsSearchTopicDto>> functionMap = new HashMap<>();

    /**
     * The enum constructor runs once, so the map is filled exactly once and only read afterwards.
     */
    IcsSearchBusinessDaoHandler() {
        icsLiteStorageAdapter = IcsLiteStorageInstance.getInstance();
        functionMap.put("pid",
            (BiFunction<SearchDocDto, String, IcsSearchTopicDto>) this::getSearchDtoOfPid);
        functionMap.put("docNav",
            (BiFunction<SearchDocDto, String, IcsSearchTopicDto>) this::getSearchDtoOfDocNav);
        functionMap.put("ics",
            (BiFunction<SearchDocDto, String, IcsSearchTopicDto>) this::getSearchDtoOfTopic);
    }

    /**
     * 获取搜索结果
     *
     * @param icsSearchQuery 查询文档的参数
     * @return 检索结果
     */
    public SearchResultDto<IcsSearchTopicDto> getSearchResult(IcsSearchQuery icsSearchQuery) {
        // The same docId is passed as both arguments of selectRef to fetch the document's own
        // index record.
        String docId = icsSearchQuery.getDocid();
        IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
        // With no record the status reports finish, with zero progress and the document's queue
        // position, so callers get a status object and not an error.
        if (icsIndexDo == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not find index record from db-table.");
            return new SearchResultDto<>(null, IcsIndexConstants.INDEX_TASKSTATUS_FINISH,
                IndexTaskManager.getInstance().getQueueLocation(docId), 0.0);
        } else {
            // A waiting index cannot be searched yet, so the caller gets the waiting state and
            // queue position instead of hits.
            if (StringUtils.equals(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING, icsIndexDo.getState())) {
                CodeCCUtils.INSTANCE.warnLog(LOGGER, "Status of index is waiting, please wait to create.");
                return new SearchResultDto<>(null, icsIndexDo.getState(),
                    IndexTaskManager.getInstance().getQueueLocation(docId), 0.0);
            }
        }
        // Past this point icsIndexDo is non-null, so getSearchResultDto can always read its state
        // and progress.
        if (!validParam(icsSearchQuery)) {
            return getSearchResultDto(null, icsIndexDo);
        }
        LibSearchParam searchParam;
        try {
            // The first attempt uses the system language; the index record's language is only the
            // fallback.
            String defaultLang = ConfigServiceHandler.getInstance().get("system.lang");
            searchParam = getSearchParam(icsSearchQuery, defaultLang);
        } catch (SearchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Ics search getSearchParam error.", e);
            return getSearchResultDto(null, icsIndexDo);
        }
        List<String> indexDirs = getIndexDirs(docId);
        if (CollectionUtils.isEmpty(indexDirs)) {
            return getSearchResultDto(null, icsIndexDo);
        }
        SearchResult searchResult = null;
        try {
            // Searches all of the document's index directories together under task type
            // "libtasktype".
            searchResult = SearchProcessor.search(searchParam, indexDirs, "libtasktype");
            // A null or empty result triggers a second search in the index's language. For
            // example, system.lang and an index in another language give a second query with that
            // language.
            if (searchResult == null || CollectionUtils.isEmpty(searchResult.getResultSet())) {
                searchParam = getSearchParam(icsSearchQuery, icsIndexDo.getLanguage());
                searchResult = SearchProcessor.search(searchParam, indexDirs, "libtasktype");
            }
        } catch (SearchException | ParseException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Ics search error.", e);
        }
        // The lang taken from searchParam is that of the attempt that ran last, so highlighting
        // matches the language actually searched.
        SearchResultDto<IcsSearchTopicDto> searchResults =
            convertToSearchResult(searchResult, searchParam.getLang(), searchParam.getPageIndex(),
                searchParam.getPageSize());
        return getSearchResultDto(searchResults, icsIndexDo);
    }

    /**
     * Attaches the index state and build progress to a result DTO, or builds a status-only DTO
     * when there are no results.
     */
    private SearchResultDto<IcsSearchTopicDto> getSearchResultDto(SearchResultDto<IcsSearchTopicDto> searchResults,
        IcsIndexDo icsIndexDo) {
        String rate = icsIndexDo.getProcessRate();
        // A blank progress rate is shown as the finished-progress constant, and the value is then
        // parsed as a double.
        rate = StringUtils.defaultIfBlank(rate, IcsIndexConstants.INDEX_FINISHED_PROGRESS);
        if (searchResults == null) {
            return new SearchResultDto<>(null, icsIndexDo.getState(),
                IndexTaskManager.getInstance().getQueueLocation(icsIndexDo.getDocId()), Double.parseDouble(rate));
        }
        searchResults.setProgress(Double.parseDouble(rate));
        searchResults.setIndexTaskStatus(icsIndexDo.getState());
        // For an updating index the reported queue location is one more than IndexTaskManager
        // returns; other states keep the DTO's own location.
        if (StringUtils.equals(icsIndexDo.getState(), IcsIndexConstants.INDEX_TASKSTATUS_UPDATING)) {
            searchResults.setQueueLocation(IndexTaskManager.getInstance().getQueueLocation(icsIndexDo.getDocId()) + 1);
        }
        return searchResults;
    }

    /**
     * Returns absolute index directories, one per record from selectIndex. The list is empty when
     * there are no records or no index root.
     */
    private List<String> getIndexDirs(String docId) {
        List<String> indexDirs = new ArrayList<>();
        List<IcsIndexDo> icsIndexDos = IcsIndexServiceHandler.getInstance().selectIndex(docId);
        if (CollectionUtils.isEmpty(icsIndexDos)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Not find index record from db-table.");
            return indexDirs;
        }
        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Index root dir is null, from ics lite storage adapter");
            return indexDirs;
        }
        // The root is joined by plain concatenation, so each stored index dir must carry its own
        // leading separator if one is needed.
        icsIndexDos.forEach(searchDo -> indexDirs.add(indexRootDir + searchDo.getIndexDir()));
        return indexDirs;
    }

    /**
     * A query is usable only when it is non-null and both docid and keyword are non-blank.
     */
    private boolean validParam(IcsSearchQuery icsSearchQueryDto) {
        boolean isLegal = false;
        if (icsSearchQueryDto == null) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "The searchQuery is null.");
            return isLegal;
        }
        if (StringUtils.isAnyBlank(icsSearchQueryDto.getDocid(), icsSearchQueryDto.getKeyword())) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "The queryString is null.");
            return isLegal;
        }
        return true;
    }

    /**
     * Builds the Lucene search parameters for one language: cache pool settings, paging, search
     * text, filter conditions, weighted fields and the optional pid and metafilter restrictions.
     */
    private LibSearchParam getSearchParam(IcsSearchQuery icsSearchQueryDto, String lang) throws SearchException {
        LibSearchParam hwicsSearchParam = new LibSearchParam();
        hwicsSearchParam.setPoolSize(IcsIndexConstants.SEARCH_CACHE_POOL_SIZE);
        hwicsSearchParam.setExpireTime(IcsIndexConstants.SEARCH_CACHE_POOL_EXPIRE_TIME);
        hwicsSearchParam.setLang(lang);
        hwicsSearchParam.setPageIndex(icsSearchQueryDto.getPageindex());
        hwicsSearchParam.setPageSize(icsSearchQueryDto.getPagesize());
        hwicsSearchParam.setFirstPageSize(icsSearchQueryDto.getFirstpagesize());
        hwicsSearchParam.setSearchText(icsSearchQueryDto.getKeyword());
        // With the hdxFilter marker file present, filter fields get no prefix; without it they get
        // "tt_".
        List<QueryCondition> queryMetas = SearchFilterDaoHandler.INSTANCE.getQueryMetas(
            icsSearchQueryDto.getFilter(), getHdxFilterMarkerFile(icsSearchQueryDto.getDocid()).exists()?"":"tt_",false);
        queryMetas.forEach(hwicsSearchParam::addExtraConditions);
        // The float is the field weight, so a title match counts ten times a content match; the
        // boolean is true only for title and content.
        List<SearchField> fields = new ArrayList<SearchField>();
        fields.add(new SearchField("t_topicpath", 5.0f, false));
        fields.add(new SearchField("t_title", 10.0f, true));
        fields.add(new SearchField("t_content", 1.0f, true));
        fields.add(new SearchField("tp_keywords", 1.0f, false));
        hwicsSearchParam.setSearchFields(fields);
        // A non-blank pid adds a condition limiting hits to that value of field p_id.
        if (StringUtils.isNotBlank(icsSearchQueryDto.getPid())) {
            Map<String, List<String>> metas = new HashMap<>();
            List<String> pidIds = new ArrayList<>();
            pidIds.add(icsSearchQueryDto.getPid());
            metas.put("p_id", pidIds);
            hwicsSearchParam.addExtraConditions(metas);
        }
        if (StringUtils.isNotBlank(icsSearchQueryDto.getMetafiters())) {
            Map<String, List<String>> metaFilters = convertMetaFiltersToMap(icsSearchQueryDto.getMetafiters());
            if (MapUtils.isNotEmpty(metaFilters)) {
                hwicsSearchParam.addExtraConditions(metaFilters);
            }
        }
        return hwicsSearchParam;
    }

    /**
     * Turns a JSON object of field to list of values into search conditions whose keys always get
     * the "tt_" prefix. For example {"a":["x"]} becomes tt_a -> [x].
     */
    private Map<String, List<String>> convertMetaFiltersToMap(String metaFilters) throws SearchException {
        Map<String, List<String>> resultMap = new HashMap<>();
        // Only a shallow shape check runs first; anything failing it makes the whole search return
        // no results.
        if (!isJson(metaFilters)) {
            throw new SearchException("MetaFilters param is Illegal JSON format.");
        }
        Map<String, Object> metaFilterMap = JsonUtils.stringToMap(metaFilters);
        if (MapUtils.isEmpty(metaFilterMap)) {
            return resultMap;
        }
        for (Map.Entry<String, Object> it : metaFilterMap.entrySet()) {
            List<String> values = JsonUtils.castList(it.getValue(), String.class);
            // Entries whose value yields an empty or null list are skipped and add no condition.
            if (CollectionUtils.isNotEmpty(values)) {
                resultMap.put("tt_"+it.getKey(), values);
            }
        }
        return resultMap;
    }

    /**
     * Checks only that trimmed text is wrapped in braces or brackets. For example "[1]" passes,
     * "{a" fails, and blank input fails.
     */
    private boolean isJson(String content) {
        if (StringUtils.isBlank(content)) {
            return false;
        }
        String trimmed = content.trim();
        if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
            return true;
        }
        return trimmed.startsWith("[") && trimmed.endsWith("]");
    }

    /**
     * Builds the paged DTO from the raw hits; lang drives highlight encoding and paging values
     * come from the search parameters.
     */
    private SearchResultDto<IcsSearchTopicDto> convertToSearchResult(
        SearchResult topicSearchResult, String lang, int pageIndex, int pageSize) {
        // A null result, as after a failed search, gives an empty DTO with default paging.
        if (topicSearchResult == null) {
            return new SearchResultDto<>();
        }
        List<SearchDocDto> searchDocs = topicSearchResult.getResultSet();
        // Document ids are corrected before mapping, so every DTO carries the newest document id.
        searchDocs = getIcsResultsAfterCheck(searchDocs);
        SearchResultDto<IcsSearchTopicDto> searchResults =
            SearchUtils.initSearchResult(topicSearchResult.getTotal(), pageIndex, pageSize);
        for (SearchDocDto searchDoc : searchDocs) {
            // The topic path prefix is the product name plus ">". For example s_name "X" gives
            // "X>", used by pid and docNav hits.
            Optional<IcsSearchTopicDto> icsSearchTopicDto =
                getSearchTopicDto(searchDoc, lang, searchDoc.getField("s_name") + ">");
            icsSearchTopicDto.ifPresent(searchResults::addResult);
        }
        return searchResults;
    }

    /**
     * 校验搜索结果，将文档id修正为同一产品、语言、发布时间下最新的文档id
     *
     * @param searchDoc 搜索结果句柄
     * @return 校验后的搜索结果
     */
    public SearchDocDto getIcsDocDtoAfterCheck(SearchDocDto searchDoc) {
        // Project id, language and issue time together select content records; the hit is changed
        // in place and also returned.
        String projectId = searchDoc.getField("s_projectid");
        String lang = searchDoc.getField("s_lang");
        String issueDate = searchDoc.getField("s_time");
        Optional<IcsContentDo> icsContentDoOpt = getIcsContentDoByMustParams(projectId, lang, issueDate);
        if (!icsContentDoOpt.isPresent()) {
            return searchDoc;
        }
        IcsContentDo icsContentDo = icsContentDoOpt.get();
        String docId = searchDoc.getField("s_docid");
        // Only s_docid is replaced, with the newest record's id; all other fields stay as indexed.
        if (!StringUtils.equals(docId, icsContentDo.getDocId())) {
            searchDoc.addField("s_docid", new String[] {icsContentDo.getDocId()});
        }
        return searchDoc;
    }

    /**
     * Looks up content pool records matching project, language and issue date, and returns the one
     * with the largest lastModified.
     */
    private Optional<IcsContentDo> getIcsContentDoByMustParams(String projectId, String lang, String issueDate) {
        IcsContentDo paramContentDo = new IcsContentDo();
        paramContentDo.setProjectid(projectId);
        paramContentDo.setLang(lang);
        paramContentDo.setIssueDate(issueDate);
        List<IcsContentDo> paramList = new ArrayList<>();
        paramList.add(paramContentDo);
        List<IcsContentDo> icsContentDoList = IcsContentPoolServiceHandler.getInstance().getIcsList(paramList);
        if (CollectionUtils.isEmpty(icsContentDoList)) {
            return Optional.empty();
        }
        // Sorts descending by lastModified, so with values 100 and 200 the 200 record is taken. A
        // single record needs no sort.
        if (icsContentDoList.size() != 1) {
            icsContentDoList.sort((contentDo1, contentDo2) ->
                Long.compare(contentDo2.getLastModified(), contentDo1.getLastModified()));
        }
        return Optional.of(icsContentDoList.get(0));
    }

    /**
     * 校验搜索结果列表，将各结果的文档id修正为最新的文档id
     *
     * @param searchDocs 搜索结果句柄
     * @return 校验后的搜索结果列表
     */
    public List<SearchDocDto> getIcsResultsAfterCheck(List<SearchDocDto> searchDocs) {
        // An empty or null list is returned as given; otherwise a new list is built and each
        // element is changed in place.
        if (CollectionUtils.isEmpty(searchDocs)) {
            return searchDocs;
        }
        return searchDocs.stream().map(this::getIcsDocDtoAfterCheck)
            .collect(Collectors.toList());
    }

    /**
     * 根据不同类型创建IcsSearchTopicDto
     *
     * @param searchDoc 搜索文档句柄
     * @param lang 语言环境
     * @param topicPathPrefix topicPath前缀
     * @return Optional<IcsSearchTopicDto>
     */
    public Optional<IcsSearchTopicDto> getSearchTopicDto(SearchDocDto searchDoc, String lang, String topicPathPrefix) {
        // A hit with a blank "type" is treated as an ordinary ics topic.
        String type = StringUtils.defaultIfBlank(searchDoc.getField("type"),
            "ics");
        BiFunction<SearchDocDto, String, IcsSearchTopicDto> function = functionMap.get(type);
        if (function == null) {
            return Optional.empty();
        }
        // The type-specific builder sets path and id fields first, then the shared fields below
        // are chained onto the same DTO.
        IcsSearchTopicDto searchResultDto = function.apply(searchDoc, topicPathPrefix);
        // Names, ids and the lib name are HTML-encoded, while title and contents go through
        // highlight encoding so markup from the search highlighter is kept.
        searchResultDto.setRefFlag(searchDoc.getField("refflag"))
            .setProductName(HWEncoder.encodeForHTML(searchDoc.getField("s_name")))
            .setProductVersion(searchDoc.getField("s_version"))
            .setTopicId(HWEncoder.encodeForHTML(searchDoc.getField("t_id")))
            .setTopicUrl(searchDoc.getField("t_url"))
            .setTitle(HighlightUtils.encodeHighLightPieces(searchDoc.getField("t_title"), lang))
            .setContents(HighlightUtils.encodeHighLightPieces(searchDoc.getField("t_content"), lang))
            .setDocId(searchDoc.getField("s_docid"))
            .setKeywords(searchDoc.getKeywords())
            .setScore(String.valueOf(searchDoc.getScore()))
            .setResType(type)
            .setLibProductVersion(searchDoc.getField("s_libv"))
            .setLibName(HWEncoder.encodeForHTML(searchDoc.getField("s_libname")));
        return Optional.of(searchResultDto);
    }

    /**
     * For pid hits the ref doc id comes from the "refflag" field, and the path is the prefix plus
     * t_topicpath, HTML-encoded as a whole.
     */
    private IcsSearchTopicDto getSearchDtoOfPid(SearchDocDto searchDoc, String topicPathPrefix) {
        IcsSearchTopicDto searchResultDto = new IcsSearchTopicDto();
        searchResultDto.setRefDocId(searchDoc.getField("refflag"))
            .setPluginId(searchDoc.getField("p_id"))
            .setTopicPath(HWEncoder.encodeForHTML(topicPathPrefix + searchDoc.getField("t_topicpath")));
        return searchResultDto;
    }

    /**
     * The topic path of a docNav hit is ready-made HTML list items, not plain text.
     */
    private IcsSearchTopicDto getSearchDtoOfDocNav(SearchDocDto searchDoc, String topicPathPrefix) {
        IcsSearchTopicDto searchResultDto = new IcsSearchTopicDto();
        searchResultDto.setTopicPath(getDocNavTopicPath(searchDoc, topicPathPrefix));
        searchResultDto.setDocNaviId(searchDoc.getField(INDEX_KEY_DOCNAVI_ID));
        return searchResultDto;
    }

    /**
     * Ordinary topics keep t_topicpath as indexed, with no prefix and no encoding.
     */
    private IcsSearchTopicDto getSearchDtoOfTopic(SearchDocDto searchDoc, String topicPathPrefix) {
        IcsSearchTopicDto searchResultDto = new IcsSearchTopicDto();
        searchResultDto.setPluginId(searchDoc.getField("p_id"))
            .setPluginName(HWEncoder.encodeForHTML(searchDoc.getField("p_name")))
            .setRefDocId(searchDoc.getField("s_reldocid"))
            .setPosition(searchDoc.getField("t_position"))
            .setTopicPath(searchDoc.getField("t_topicpath"));
        return searchResultDto;
    }

    /**
     * Builds one list item per pid entity, up to MAX_PID_NUM. For example five entities give three
     * links plus a "more" item, three give exactly three, and none gives "".
     */
    private String getDocNavTopicPath(SearchDocDto searchDocDto, String topicPathPrefix) {
        String[] pidEntities = searchDocDto.getMultiField("pIdEntity");
        if (ArrayUtils.isEmpty(pidEntities)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        Arrays.stream(pidEntities).limit(MAX_PID_NUM).forEach(pidEntity -> {
            // Each multi-value entry is a JSON string parsed into a PidDo.
            PidDo pidDo = JsonUtils.stringToBean(pidEntity, PidDo.class);
            stringBuilder.append(getTopicPathLiHtml(pidDo, topicPathPrefix));
        });
        if (pidEntities.length > MAX_PID_NUM) {
            stringBuilder.append(getTopicPathLiMore(searchDocDto));
        }
        return stringBuilder.toString();
    }

    /**
     * Cuts the template before its last "#topicid" and puts the pid's document id, ref doc id and
     * id into {0}, {1} and {2}. The link text is the prefix plus nav path, HTML-encoded.
     */
    private String getTopicPathLiHtml(PidDo pidDo, String topicPathPrefix) {
        String pidPageUrl = I18nResources.INSTANCE.getValueByKey(BROWSE_TOPIC_URL_FOUR_PARAM);
        pidPageUrl = StringUtils.substringBeforeLast(pidPageUrl, "#topicid");
        pidPageUrl =
            pidPageUrl.replace("{0}", pidDo.getDocId()).replace("{1}", pidDo.getRefDocId()).replace("{2}",
                pidDo.getId());
        String navPath = HWEncoder.encodeForHTML(topicPathPrefix + pidDo.getNavPath());
        return String.format(Locale.ROOT, TOPIC_NAVI_PATH_LI, "", pidPageUrl, navPath);
    }

    /**
     * The "more" item links to the portal page for the hit's document and doc-nav id, with class
     * "more-pid" and a localized title.
     */
    private String getTopicPathLiMore(SearchDocDto searchDocDto) {
        String docId = searchDocDto.getField("s_docid");
        String docNavId = searchDocDto.getField(INDEX_KEY_DOCNAVI_ID);
        String portalUrl = I18nResources.INSTANCE.getValueByKey(BROWSE_PORTAL_URL_TWO_PARAM);
        portalUrl = portalUrl.replace("{0}", docId).replace("{1}", docNavId);
        String moreTitle = I18nResources.INSTANCE.getValueByKey(SEARCH_FILTER_SHOW);
        return String.format(Locale.ROOT, TOPIC_NAVI_PATH_LI, "more-pid", portalUrl, moreTitle);
    }

    /**
     * 删除索引读取器缓存
     *
     * @param docId 文档id
     * @return 删除结果
     */
    public boolean deleteIndexReaderCache(String docId) {
        // Looks up only the document's own index record, so only that one directory's reader cache
        // is evicted.
        IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(docId, docId);
        if (icsIndexDo == null) {
            return false;
        }
        // Returns false without touching the cache when either the record or the index root is
        // missing.
        String indexRootDir = icsLiteStorageAdapter.getIndexPath();
        if (StringUtils.isBlank(indexRootDir)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Index root dir is null, from ics lite storage adapter");
            return false;
        }
        return SearchProcessor.deleteIndexReaderCache(indexRootDir + icsIndexDo.getIndexDir(), "libtasktype");
    }

    /**
     * Ics检索获取总数
     *
     * @param icsSearchQuery 查询参数
     * @return 查询总数
     * @throws SearchException 获取总数异常
     */
    public int getIcsResultCount(IcsSearchQuery icsSearchQuery) throws SearchException {
        // Mirrors the checks of getSearchResult but reports 0 rather than a status. An invalid
        // query is rejected before any database lookup.
        if (!validParam(icsSearchQuery)) {
            return 0;
        }
        IcsIndexDo icsIndexDo = IcsIndexServiceHandler.getInstance().selectRef(
            icsSearchQuery.getDocid(), icsSearchQuery.getDocid());
        if (icsIndexDo == null) {
            CodeCCUtils.INSTANCE.infoLog(LOGGER, "Ics index is not exist. docId:{0}", icsSearchQuery.getDocid());
            return 0;
        } else {
            if (StringUtils.equals(IcsIndexConstants.INDEX_TASKSTATUS_WAITTING, icsIndexDo.getState())) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Ics index is waiting to create. docId:{0}",
                        icsSearchQuery.getDocid());
                return 0;
            }
        }
        // A SearchException from building parameters is not caught here and reaches the caller.
        String defaultLang = ConfigServiceHandler.getInstance().get("system.lang");
        LibSearchParam searchParam = getSearchParam(icsSearchQuery, defaultLang);
        List<String> indexDirs = getIndexDirs(icsSearchQuery.getDocid());
        int resultCount = SearchProcessor.getResultCount(searchParam, indexDirs, "libtasktype");
        // As in getSearchResult, a count below one is retried in the index's own language, and
        // that second count is returned as is.
        if (resultCount < 1) {
            searchParam = getSearchParam(icsSearchQuery, icsIndexDo.getLanguage());
            return SearchProcessor.getResultCount(searchParam, indexDirs, "libtasktype");
        } else {
            return resultCount;
        }
    }

    /**
     * 创建hdxFilter标记文件
     *
     * @param docId 文档标识
     */
    public void createHdxFilterMarkupFile(String docId) {
        // The marker's presence switches filter fields in getSearchParam from the "tt_" prefix to
        // none.
        try {
            File file = getHdxFilterMarkerFile(docId);
            // createNewFile returns false when the file already exists, so repeat calls log an
            // error but leave the marker in place.
            if (!file.createNewFile()) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create hdxFilter markup file fail. docId:{0}", docId);
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Create HdxFilterMarkupFile error.", e);
        }
    }

    /**
     * 返回hdxFilter使用标记文件
     *
     * @param docId 文档标识
     * @return 标记文件
     */
    public File getHdxFilterMarkerFile(String docId) {
        // Only builds the path index root/ics/docId/hdxFilterUseMarker and does not create
        // anything; callers test exists() or create it.
        return FileUtils.getFile(IcsLiteStorageInstance.getInstance().getIndexPath() + File.separator + "ics"
            + File.separator + docId + File.separator + "hdxFilterUseMarker");
    }
}
