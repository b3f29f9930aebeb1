/*
 * Runs global keyword searches over Lucene index directories, turning each hit into a topic DTO
 * for either an ICS or an HDX document, and builds the HTML filter panel with per-category
 * document counts. Filter requests read a template of big-type ul and small-type li elements,
 * which is written from the global sort list when the file is absent and parsed with Jsoup on each
 * call. Small-type counts run in parallel on a shared thread pool and are awaited on a latch. The
 * volatile isInterrupt flag links the calls: getFilterHtml raises it before waiting on the lock,
 * so queued tasks from the request holding it skip their queries, and the locked methods clear it
 * once they hold it.
 */
package com.huawei.support.icslite.business.search.dao;

import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchDocDto;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchResult;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.query.QueryCondition;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.HighlightUtils;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.thread.NamedThreadFactory;
import com.huawei.support.icslite.business.index.constant.IcsIndexConstants;
import com.huawei.support.icslite.business.search.dto.IcsSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchSortCommonDto;
import com.huawei.support.icslite.business.search.dto.SearchSortDto;
import com.huawei.support.icslite.business.search.dto.SearchTopicDto;
import com.huawei.support.icslite.business.search.helper.IndexHelper;
import com.huawei.support.icslite.business.search.util.SearchUtils;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.wsf.core.HWEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GlobalSearchBusinessDaoHandler {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(GlobalSearchBusinessDaoHandler.class);

    /**
     * Progress percentage reported to the caller; with no index task to wait on, a finished search
     * always reports full progress.
     */
    private static final int PERCENT_100 = 100;

    /**
     * Prefix for ICS topic paths, filled with library name and version; for example "X" and "V1"
     * give "[X V1]: ".
     */
    private static final String TOPIC_PATH_LIB_INFO = "[%s %s]: ";

    /**
     * Template of filter categories; deleteGlobalFilterFile removes it so that the next
     * getFilterHtml rebuilds it from the current sort list.
     */
    private static final String GLOBAL_FILTER_FILE_PATH =
            IcsCommonServiceHandler.getInstance().getAppRootDir() + "/resource/global_filter.html";

    /**
     * Format handed to getFilters to build the per-small-type filter used for counting.
     */
    private static final String SORT_META_FILTER_FORMAT = "%s$%s@all";

    private static final int THREAD_KEEP_ALIVE_SECONDS = 600;

    private static final int THREAD_POOL_QUEUE_SIZE = 2000;

    private static final int THREAD_POOL_CORE_THREAD_SIZE = 5;

    private static final int THREAD_POOL_MAX_THREAD_SIZE = 10;

    /**
     * Seconds getSmallTypeHtml waits for all count tasks of one big type before it gives up and
     * replaces the pool.
     */
    private static final long COUNTDOWN_LATCH_TIMEOUT = 26L;

    /**
     * Placeholders in order: big type id, display value, id again, title, visible name, toggle
     * icon class, inner small-type html.
     */
    private static final String BIG_TYPE_HTML_NODE = "<div class='search-filter-item input-checkbox' bigtypeid='%s' style='display:%s'><div class='search-filter-title' id='%s' title='%s' onclick='toggle(this)'><span class='titlename'>%s</span><span class='search-filter-item-loading'></span><span class='toggle-list %s'/></div><ul class='search-filter-child'>%s</ul></div>";

    /**
     * Replaced with a new pool after a latch timeout, so tasks must read this field only through
     * getSmallTypeHtml at submit time.
     */
    private ThreadPoolExecutor threadPool = createThreadPool();

    /**
     * When true, count tasks that have not yet started skip their query and leave their count at
     * zero, which hides that small type.
     */
    private volatile boolean isInterrupt = false;

    /**
     * Private so that the holder class below creates the only instance.
     */
    private GlobalSearchBusinessDaoHandler() {
    }

    public static GlobalSearchBusinessDaoHandler getInstance() {
        // The holder class is initialised on the first call, which creates the singleton lazily
        // and once.
        return GlobalSearchBusinessDaoHandlerHolder.INSTANCE;
    }

    /**
     * searchdoc 入口
     *
     * @param searchQuery 全局搜索参数
     * @param docIds 全局文档ID
     * @return SearchResultDto<SearchTopicDto>
     */
    public SearchResultDto<SearchTopicDto> getSearchResult(SearchQuery searchQuery, List<String> docIds) {
        LibSearchParam searchParam = getSearchParam(searchQuery);

        // Index directories are chosen from the requested document range, the given doc ids and
        // the search type.
        List<String> indexDirs =
                IndexHelper.getInstance().getIndexDirs(searchQuery.getDocRangeList(), docIds, searchQuery.getType());

        // No index to search: return an empty result already marked finished at full progress.
        if (CollectionUtils.isEmpty(indexDirs)) {
            SearchResultDto<SearchTopicDto> searchResultDto = new SearchResultDto<>();
            setProgressToSearchResultDto(searchResultDto);
            return searchResultDto;
        }

        SearchResult searchResult = null;
        try {
            // On a search or parse failure the error is logged and searchResult stays null, which
            // convertToSearchResult turns into an empty finished result.
            searchResult = SearchProcessor.search(searchParam, indexDirs, "libtasktype");
        } catch (SearchException | ParseException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Global search error.", e);
        }

        SearchResultDto<SearchTopicDto> searchResults =
                convertToSearchResult(searchResult, searchParam.getLang(), searchParam.getPageIndex(),
                        searchParam.getPageSize());

        setProgressToSearchResultDto(searchResults);

        return searchResults;
    }

    /**
     * 设置进度条相关数据
     */
    private void setProgressToSearchResultDto(SearchResultDto<SearchTopicDto> searchResultDto) {
        searchResultDto.setProgress(PERCENT_100);
        searchResultDto.setIndexTaskStatus(IcsIndexConstants.INDEX_TASKSTATUS_FINISH);
    }

    /**
     * 构造搜索参数
     *
     * @param searchQuery 全局搜索参数
     * @return 搜索参数对象
     */
    private LibSearchParam getSearchParam(SearchQuery searchQuery) {
        LibSearchParam libSearchParam = new LibSearchParam();
        // Cache pool size and expiry come from the index constants and are passed through to the
        // search processor unchanged.
        libSearchParam.setPoolSize(IcsIndexConstants.SEARCH_CACHE_POOL_SIZE);
        libSearchParam.setExpireTime(IcsIndexConstants.SEARCH_CACHE_POOL_EXPIRE_TIME);
        // Language comes from the system configuration, not from the query, so every search uses
        // the same language.
        libSearchParam.setLang(ConfigServiceHandler.getInstance().get("system.lang"));
        libSearchParam.setSearchText(searchQuery.getKeyword());
        libSearchParam.setPageIndex(searchQuery.getPageindex());
        libSearchParam.setPageSize(searchQuery.getPagesize());

        List<SearchField> fields = new ArrayList<>();
        // Boost weights: title 10, navigation and topic paths 5, keywords and content 1, so a
        // title match outranks the same term in body text.
        fields.add(new SearchField("navipath", 5, false));
        fields.add(new SearchField("t_topicpath", 5, false));
        fields.add(new SearchField("tp_keywords", 1, false));
        fields.add(new SearchField("t_title", 10, true));
        fields.add(new SearchField("t_content", 1, true));
        libSearchParam.setSearchFields(fields);

        // Filter metadata from the query becomes extra conditions on the search; queryDocNum
        // reuses this method, so counts use the same fields and conditions as real searches.
        List<QueryCondition> queryMetas =
                SearchFilterDaoHandler.INSTANCE.getQueryMetas(searchQuery.getFilter(), "", true);
        queryMetas.forEach(libSearchParam::addExtraConditions);
        return libSearchParam;
    }

    /**
     * 转换成搜索结果
     *
     * @param topicSearchResult 主题搜索结果
     * @return 搜索结果dto
     * @param lang language
     * @param pageIndex page index
     * @param pageSize page size
     */
    private SearchResultDto<SearchTopicDto> convertToSearchResult(SearchResult topicSearchResult, String lang,
                                                                  int pageIndex, int pageSize) {
        // Null means the search failed upstream; an empty finished result is returned instead of
        // throwing.
        if (topicSearchResult == null) {
            SearchResultDto<SearchTopicDto> searchResultDto = new SearchResultDto<>();
            setProgressToSearchResultDto(searchResultDto);
            return searchResultDto;
        }

        List<SearchDocDto> searchDocs = topicSearchResult.getResultSet();
        SearchResultDto<SearchTopicDto> searchResults =
                SearchUtils.initSearchResult(topicSearchResult.getTotal(), pageIndex, pageSize);

        for (SearchDocDto searchDoc : searchDocs) {
            String icsDocId = searchDoc.getField("s_docid");
            SearchTopicDto searchTopicDto;
            // A blank s_docid marks an HDX document; otherwise the hit is an ICS document resolved
            // through IcsSearchBusinessDaoHandler.
            if (StringUtils.isBlank(icsDocId)) {
                searchTopicDto = getHdxSearchTopicDto(searchDoc, lang);
            } else {
                SearchDocDto resultDocDto = IcsSearchBusinessDaoHandler.INSTANCE.getIcsDocDtoAfterCheck(searchDoc);
                // 路径中加入文档库名称和版本前缀
                String topicPathPrefix =
                        String.format(Locale.ROOT, TOPIC_PATH_LIB_INFO, resultDocDto.getField("s_libname"),
                                resultDocDto.getField("s_version"));
                Optional<IcsSearchTopicDto> icsSearchTopicDto =
                        IcsSearchBusinessDaoHandler.INSTANCE.getSearchTopicDto(resultDocDto, lang, topicPathPrefix);
                // Hits the ICS handler cannot turn into a topic are dropped, so a page may hold
                // fewer entries than its page size.
                if (!icsSearchTopicDto.isPresent()) {
                    continue;
                }
                searchTopicDto = icsSearchTopicDto.get();
            }
            searchResults.addResult(searchTopicDto);
        }
        return searchResults;
    }

    /**
     * 获取HDX文档检索结果
     *
     * @param searchDocDto lucene结果dto
     * @param lang 语言
     * @return topic dto
     */
    private SearchTopicDto getHdxSearchTopicDto(SearchDocDto searchDocDto, String lang) {
        String libId = searchDocDto.getField("libId");
        String libVersion = searchDocDto.getField("libVer");

        String docId = searchDocDto.getField("docId");

        // The HDX content record found by library id, version and language decides the doc id;
        // when it differs from the indexed one, the record's id replaces it.
        Optional<HdxContentDo> optionalHdxContentDo =
                HdxSearchBusinessDaoHandler.INSTANCE.getHdxContentDoByMustParams(libId, libVersion, lang);
        if (optionalHdxContentDo.isPresent() && !StringUtils.equals(docId, optionalHdxContentDo.get().getDocId())) {
            docId = optionalHdxContentDo.get().getDocId();
        }

        SearchTopicDto searchTopicDto = new SearchTopicDto();
        String resType = searchDocDto.getField("res_type");
        // Title and content go through highlight encoding for the language, while navigation path
        // and library name are HTML-encoded as plain text.
        searchTopicDto.setDocId(docId)
                .setContents(HighlightUtils.encodeHighLightPieces(searchDocDto.getField("t_content"),
                        lang))
                .setTitle(HighlightUtils.encodeHighLightPieces(searchDocDto.getField("t_title"),
                        lang))
                .setTopicId(searchDocDto.getField("topicid"))
                .setTopicPath(HWEncoder.encodeForHTML(searchDocDto.getField("navipath")))
                .setTopicUrl(searchDocDto.getField("topicurl"))
                .setKeywords(searchDocDto.getKeywords())
                .setScore(String.valueOf(searchDocDto.getScore()))
                .setResType(StringUtils.isBlank(resType) ? "hdx" : resType.toLowerCase(Locale.ROOT))
                .setLibName(HWEncoder.encodeForHTML(searchDocDto.getField("libName")))
                .setLibProductVersion(searchDocDto.getField("productV"));

        return searchTopicDto;
    }

    /**
     * filter接口，获取过滤Html
     *
     * @param searchFilterQuery 全局过滤请求参数dto
     * @param docIds 文档id列表
     * @return 全局过滤html内容
     */
    public String getFilterHtml(SearchFilterQuery searchFilterQuery, List<String> docIds) {
        // Without doc ids there is nothing to filter, so no panel is rendered.
        if (CollectionUtils.isEmpty(docIds)) {
            return "";
        }
        File file = FileUtils.getFile(GLOBAL_FILTER_FILE_PATH);
        if (!file.exists()) {
            createGlobalFilterFile();
        }
        // Set before entering the synchronized method so that count tasks still queued for an
        // earlier filter request stop querying and that request ends sooner.
        isInterrupt = true;
        try {
            return getFilterHtmlPieces(searchFilterQuery, IndexHelper.getInstance()
                    .getIndexDirs(searchFilterQuery.getDocRangeList(), docIds, searchFilterQuery.getType()));
        } catch (IOException | InterruptedException e) {
            // I/O or interruption errors are logged and an empty panel is returned.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get global filter html pieces error.", e);
        }
        return "";
    }

    /**
     * 删除全局过滤标签的文件
     */
    public void deleteGlobalFilterFile() {
        FileUtils.deleteQuietly(FileUtils.getFile(GLOBAL_FILTER_FILE_PATH));
    }

    private void createGlobalFilterFile() {
        // Each big type adds one ul element; big types without small types add nothing.
        List<SearchSortDto> searchSortDtoList = SearchFilterDaoHandler.INSTANCE.getGlobalSortList();
        StringBuilder filterStrBuff = new StringBuilder();
        searchSortDtoList.forEach(searchSortDto -> filterStrBuff.append(getSmallTypeHtml(searchSortDto)));
        IcsFileUtils.writeFileContent(GLOBAL_FILTER_FILE_PATH, filterStrBuff.toString());
    }

    private String getSmallTypeHtml(SearchSortDto searchSortDto) {
        List<SearchSortDto> smallTypeList = searchSortDto.getSmallTypeList();
        if (CollectionUtils.isEmpty(smallTypeList)) {
            return "";
        }
        StringBuilder smallTypeHtml = new StringBuilder();
        smallTypeList.forEach(smallTypeDto -> smallTypeHtml.append(
                String.format(Locale.ROOT, "<li id='%s' name='%s'></li>", smallTypeDto.getId(),
                        smallTypeDto.getName())));

        // ul的id为大分类名称，子标签li的id存为小分类名称
        return String.format(Locale.ROOT, "<ul id='%s' name='%s' childNum='%d'>%s</ul>", searchSortDto.getId(),
                searchSortDto.getName(), smallTypeList.size(), smallTypeHtml);
    }

    /**
     * 异步计算每个小分类的文档数
     *
     * @param filterQuery globalFilter查询参数
     * @param indexDirs 索引目录列表
     * @return global filter html
     */
    private synchronized String getFilterHtmlPieces(SearchFilterQuery filterQuery, List<String> indexDirs)
            throws InterruptedException, IOException {
        // Cleared once the lock is held, so this request's own tasks run their queries.
        isInterrupt = false;
        // 获取文件内容
        Document document = Jsoup.parse(FileUtils.getFile(GLOBAL_FILTER_FILE_PATH));
        Elements bigTypes = document.getElementsByTag("ul");
        if (CollectionUtils.isEmpty(bigTypes)) {
            return "";
        }

        // 判断bigtype是否隐藏
        int size = bigTypes.size();
        String[] htmlList = new String[size];
        int target = size;
        // Example with three big types where the first has no results and the second has some:
        // htmlList ends as [null, expanded second, collapsed third], and the join returns two
        // pieces.
        for (int i = 0; i < size; i++) {
            // 主分类判断
            Element element = bigTypes.get(i);
            // Big types before the first hit are queried one by one; a big type with no results
            // leaves a null slot that the final filter drops.
            if (i < target) { // 找到第一个有结果的大分类前逐个查询
                String smallTypeHtml = getSmallTypeHtml(element, filterQuery, indexDirs);
                if (StringUtils.isNotBlank(smallTypeHtml)) {
                    // getSmallTypeHtml has already replaced childNum with the number of non-zero
                    // small types, so the "more" control is sized from visible entries.
                    String moreHtml =
                            SearchFilterDaoHandler.INSTANCE.getSmallTypeMoreHtml(Integer.parseInt(element.attr("childNum")));
                    htmlList[i] = getBigTypeHtml(element, smallTypeHtml + moreHtml, "block",
                            "toggle-list-up");
                    target = i;
                }
            } else { // 之后的大分类不进行query，隐藏显示
                // Big types after the first hit are sent collapsed and empty without running any
                // query; the client asks for their contents later through
                // getFilterHtmlPiecesByBigTypeId.
                htmlList[i] =
                        getBigTypeHtml(element, "", "none", "toggle-list-dw");
            }
        }
        return Arrays.stream(htmlList).filter(StringUtils::isNotBlank).collect(Collectors.joining());
    }

    /**
     * 根据大分类ID获取小分类（大分类树形节点代码）
     *
     * @param filterQuery 过滤信息
     * @return 拼接后的小分类节点代码
     */
    public synchronized String getFilterHtmlPiecesByBigTypeId(SearchFilterQuery filterQuery, List<String> docIds)
            throws InterruptedException, IOException {
        // Cleared once this call holds the lock, as in getFilterHtmlPieces, so an interrupt meant
        // for an earlier holder does not skip this call's queries.
        isInterrupt = false;
        if (CollectionUtils.isEmpty(docIds)) {
            return "";
        }

        // Looks up the requested big type in the template file; an unknown id yields an empty
        // panel.
        Optional<Element> bigTypeElement = getElementByBigTypeId(filterQuery);

        if (!bigTypeElement.isPresent()) {
            return "";
        }

        Element element = bigTypeElement.get();

        String smallTypeHtml =
                getSmallTypeHtml(element, filterQuery, IndexHelper.getInstance().getIndexDirs(
                        filterQuery.getDocRangeList(), docIds, filterQuery.getType()));
        // Must follow getSmallTypeHtml, which rewrites childNum to the count of small types that
        // have documents.
        String moreHtml = SearchFilterDaoHandler.INSTANCE.getSmallTypeMoreHtml(Integer.parseInt(element.attr("childNum")));

        return smallTypeHtml + moreHtml;
    }

    /**
     * 根据大分类id以及筛选条件判断是否显示大分类
     *
     * @param filterQuery 过滤信息
     * @return 大分类是否可见
     */
    public boolean isVisible(SearchFilterQuery filterQuery, List<String> docIds) throws IOException {
        // With no doc ids the big type is reported hidden without querying.
        if (CollectionUtils.isEmpty(docIds)) {
            return false;
        }

        Optional<Element> bigTypeElement = getElementByBigTypeId(filterQuery);
        // True only when the big type exists and at least one small type has documents; the
        // counting stops at the first non-zero small type and runs on the calling thread, not the
        // pool.
        return bigTypeElement
                .filter(element -> isEmptyBigTypeList(element, filterQuery, IndexHelper.getInstance().getIndexDirs(
                        filterQuery.getDocRangeList(), docIds, filterQuery.getType())))
                .isPresent();
    }

    private Optional<Element> getElementByBigTypeId(SearchFilterQuery filterQuery) throws IOException {
        // 获取文件内容
        Document document = Jsoup.parse(FileUtils.getFile(GLOBAL_FILTER_FILE_PATH));

        // 获取大分类Element
        Element bigTypeELe = document.selectFirst("ul[id='" + filterQuery.getBigTypeId() + "']");
        // No big type with that id in the template: report it absent.
        if (Objects.isNull(bigTypeELe)) {
            return Optional.empty();
        }
        return Optional.ofNullable(bigTypeELe.selectFirst("ul"));
    }

    private String getBigTypeHtml(Element element, String smallTypeHtml, String display, String toggleIconClass) {
        String bigName = element.attr("name");
        String bigTypeId = element.attr("id");
        return String.format(Locale.ROOT, BIG_TYPE_HTML_NODE, bigTypeId, display, bigTypeId, bigName, bigName,
                toggleIconClass, smallTypeHtml);
    }

    private String getSmallTypeHtml(Element element, SearchFilterQuery filterQuery, List<String> indexDirs)
            throws InterruptedException {
        // Each li in the big type's ul is one small type to count.
        Elements smallTypes = element.getElementsByTag("li");
        // A big type without small types renders no entries.
        if (CollectionUtils.isEmpty(smallTypes)) {
            return "";
        }

        int size = smallTypes.size();
        int[] countList = new int[size];
        // One latch count per small type; each task counts down in a finally block, so a failing
        // query still releases the wait.
        CountDownLatch countDownLatch = new CountDownLatch(size);

        String bigTypeId = element.attr("id");

        for (int i = 0; i < size; i++) {
            int arrIndex = i;
            // Each task writes only its own slot of countList, so tasks never share an index.
            threadPool.execute(() -> {
                try {
                    // 异步过程中打断操作
                    if (!isInterrupt) {
                        countList[arrIndex] = queryDocNum(bigTypeId, filterQuery, smallTypes.get(arrIndex), indexDirs);
                    }
                } finally {
                    countDownLatch.countDown();
                }
            });
        }

        // On timeout the counts not yet written stay zero and are omitted; the pool is shut down,
        // which lets queued and running tasks finish, and a new pool takes later submissions.
        if (!countDownLatch.await(COUNTDOWN_LATCH_TIMEOUT, TimeUnit.SECONDS)) {
            CodeCCUtils.INSTANCE.warnLog(LOGGER, "Get small type list of {0} timeout, small type nums:{1}.",
                    bigTypeId, size);
            threadPool.shutdown();
            threadPool = createThreadPool();
        }

        // 子标签个数
        element.attr("childNum", String.valueOf(Arrays.stream(countList).filter(item -> item != 0).count()));

        // 合成子标签显示
        return mergeSmallTypeList(smallTypes, countList);
    }

    private ThreadPoolExecutor createThreadPool() {
        // Five core threads, growing to ten only when the 2000-slot queue is full; idle extra
        // threads end after 600 seconds.
        return new ThreadPoolExecutor(THREAD_POOL_CORE_THREAD_SIZE, THREAD_POOL_MAX_THREAD_SIZE,
                THREAD_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<>(THREAD_POOL_QUEUE_SIZE),
                new NamedThreadFactory("search-filter-thread-pool"));
    }

    private String mergeSmallTypeList(Elements smallTypes, int[] countList) {
        // 拼接子标签
        List<String> smallTypeHtmlList = new ArrayList<>();

        for (int i = 0; i < smallTypes.size(); i++) {
            int sortCount = countList[i];
            // Small types with no documents, or whose count was skipped or timed out, are left
            // out.
            if (sortCount == 0) {
                continue;
            }

            Element smallElement = smallTypes.get(i);

            String smallTypeShowAttr = "style='display: list-item;'";
            // The first six listed entries are shown and later ones are hidden with class
            // more-than-hide; for example eight non-zero counts give six visible and two hidden
            // entries.
            if (smallTypeHtmlList.size() >= 6) { // 如果子标签超过6个则隐藏展示
                smallTypeShowAttr = "style='display: none;' class=more-than-hide";
            }

            String smallTypeName = smallElement.attr("name");
            // Each entry shows the small-type name followed by its count, for example name "A"
            // with count 3 is rendered as A with a (3) count span, and nodetext holds the
            // attribute-encoded name with the count.
            smallTypeHtmlList.add(String.format(Locale.ROOT,
                    "<li %s><label class='inputcheckbox'><input type='checkbox' value='' /><span></span><a id='%s' title='%s' nodetext='%s'>%s</a>%s</label></li>",
                    smallTypeShowAttr, smallElement.attr("id"), smallTypeName,
                    HWEncoder.encodeForHTMLAttribute(smallTypeName) + "(" + sortCount + ")", smallTypeName,
                    "<span class='span_count'>(" + sortCount + ")</span>"));
        }
        return String.join("", smallTypeHtmlList);
    }

    /**
     * Despite the name, returns true when some small type has documents and false when none do or
     * there are no small types.
     */
    private boolean isEmptyBigTypeList(Element element, SearchFilterQuery filterQuery, List<String> indexDirs) {
        Elements smallTypes = element.getElementsByTag("li");
        if (CollectionUtils.isEmpty(smallTypes)) {
            return false;
        }

        String bigTypeId = element.attr("id");
        return smallTypes.stream().anyMatch(item -> queryDocNum(bigTypeId, filterQuery, item, indexDirs) != 0);
    }

    /**
     * 计算小分类对应的文档数
     *
     * @param bigTypeId 大分类id
     * @param filterQuery filter请求参数
     * @param smallElement 小分类element
     * @param indexDirs 索引目录列表
     * @return 文档数
     */
    private int queryDocNum(String bigTypeId, SearchFilterQuery filterQuery, Element smallElement,
                            List<String> indexDirs) {
        String smallTypeId = smallElement.attr("id");
        // Builds the filter string for this big and small type pair from the request's existing
        // filter; a blank result means no filter applies and the count is zero.
        String filters =
                SearchFilterDaoHandler.INSTANCE.getFilters(new SearchSortCommonDto(bigTypeId, smallTypeId, 0),
                        filterQuery.getFilter(), SORT_META_FILTER_FORMAT);
        if (StringUtils.isBlank(filters)) {
            return 0;
        }

        // Only the keyword and the filter are set on the query; paging is left at whatever a new
        // SearchQuery holds, since only the total count is read.
        SearchQuery searchQuery = new SearchQuery();
        searchQuery.setKeyword(filterQuery.getKeyword());
        searchQuery.setFilter(filters);
        LibSearchParam searchParam = getSearchParam(searchQuery);

        try {
            // Counting errors are logged and treated as zero documents, which hides that small
            // type.
            return SearchProcessor.getResultCount(searchParam, indexDirs, "libtasktype");
        } catch (SearchException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Query docNum of smallType error.", e);
        }
        return 0;
    }

    /**
     * Holder idiom: the JVM initialises this class once, on first access, which makes the
     * singleton creation thread-safe without locking.
     */
    private static class GlobalSearchBusinessDaoHandlerHolder {
        private static final GlobalSearchBusinessDaoHandler INSTANCE = new GlobalSearchBusinessDaoHandler();
    }
}
