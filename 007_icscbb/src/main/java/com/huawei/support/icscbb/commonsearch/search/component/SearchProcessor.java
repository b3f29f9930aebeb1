/*
 * Static entry points for running searches against lists of index directories. search picks a
 * search manager and a query by task type and returns the raw SearchResult. searchHdxDoc runs
 * search and converts that result into an HdxSearchResult with page info, highlighted text fields
 * and per-hit meta entries. getResultCount returns only a hit count and needs a LibSearchParam
 * whose text is non-blank after preprocessing. deleteIndexReaderCache drops cached index readers
 * for a path from the shared searcher pool.
 */
package com.huawei.support.icscbb.commonsearch.search.component;

import com.huawei.support.icscbb.commonsearch.lucene.config.HdxMetaConfig;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.ParamBase;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchDocDto;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchResult;
import com.huawei.support.icscbb.commonsearch.lucene.search.exception.SearchException;
import com.huawei.support.icscbb.commonsearch.lucene.search.pool.SearcherPoolFactory;
import com.huawei.support.icscbb.commonsearch.lucene.search.util.HighlightUtils;
import com.huawei.support.icscbb.commonsearch.search.constant.HdxSearchConstants;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxMetaDo;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxPageInfo;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxSearchResult;
import com.huawei.support.icscbb.commonsearch.search.entity.HdxSearchTopicDo;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.commonsearch.search.manager.factory.SearchManagerFactory;
import com.huawei.support.icscbb.commonsearch.search.query.QueryFactory;
import com.huawei.support.icscbb.commonsearch.search.util.HwicsSearchUtils;
import com.huawei.wsf.core.HWEncoder;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;

/**
 * 查询 处理器
 */
public class SearchProcessor {


    /**
     * 每页默认显示多少条
     */
    private static final int DEFAULT_PAGE_SIZE = 15;

    /**
     * 工具类，禁止实例化
     */
    private SearchProcessor(){

    }

    /**
     * 搜索查询接口(所有的查询都可以调用到此方法)
     * @param searchParam 查询参数
     * @param libIndexDirs 索引列表
     * @param taskType 任务类型
     * @return SearchResult
     * @throws SearchException 抛出自定义的lucene异常
     */
    public static SearchResult search(ParamBase searchParam, List<String> libIndexDirs, String taskType) throws SearchException, ParseException {

        // The manager and the query both come from taskType; SearchException and ParseException
        // from either pass straight to the caller.
        return SearchManagerFactory.getSearchManager(taskType)
                .getSearchResult(searchParam, QueryFactory.buildQuery(taskType),libIndexDirs);
    }
    /**
     * 获取查询结果
     * @param paramBase 封装的对象参数
     * @param libIndexDirs 索引列表
     * @param taskType 任务类型
     * @return HdxSearchResult 返回查询的结果集
     */
    public static HdxSearchResult searchHdxDoc(ParamBase paramBase, List<String> libIndexDirs, String taskType) throws SearchException, ParseException {
        SearchResult beanResult = search(paramBase, libIndexDirs,taskType);
        // A null raw result is passed on as null, as are the cases convert rejects, so callers
        // must handle null.
        if (beanResult == null){
            return null;
        }
        return convert(paramBase, beanResult);
    }

    /**
     * 获取命中结果数
     * @param searchParam
     * @param libIndexDirs
     * @return
     */
    public static int getResultCount(ParamBase searchParam, Collection<String> libIndexDirs, String taskType)
            throws SearchException {

        LibSearchParam libSearchParam = null;
        if (searchParam instanceof LibSearchParam) {
            libSearchParam = (LibSearchParam) searchParam;
            // The blank check below runs after preHandleSearchKey, so it tests whatever search
            // text that call leaves on the parameter.
            HwicsSearchUtils.preHandleSearchKey(libSearchParam);
        }
        // Any other parameter type, or blank text, gives 0 without touching the index.
        if ((libSearchParam == null) || (StringUtils.isBlank(libSearchParam.getSearchText()))) {
            return 0;
        }
        return SearchManagerFactory.getSearchManager(taskType).count(libSearchParam,
                QueryFactory.buildQuery(null),libIndexDirs);
    }

    /**
     * 将内部类转换为外部使用的查询结果
     * @param paramBase 封装的参数对象
     * @param searchResult 查询返回的结果
     * @return
     */
    private static HdxSearchResult convert(ParamBase paramBase, SearchResult searchResult) {
        List<SearchDocDto> searchDocDtos = searchResult.getResultSet();
        // No hits gives null rather than an empty HdxSearchResult with page info.
        if (CollectionUtils.isEmpty(searchDocDtos)) {
            return null;
        }

        LibSearchParam libSearchParam = null;
        if (paramBase instanceof LibSearchParam) {
            libSearchParam = (LibSearchParam) paramBase;
        }
        // Only LibSearchParam carries the paging and search text needed below, so other parameter
        // types give null.
        if (libSearchParam == null) {
            return null;
        }
        // Fetched once per call; field names found in this collection become meta entries on each
        // topic.
        Collection<String> bigTypes = HdxMetaConfig.INSTANCE.getBigTypeNames();
        // The page count uses the default size when pageSize is not positive, but the stored page
        // size is the requested value unchanged.
        HdxSearchResult hdxSearchResult = new HdxSearchResult(new HdxPageInfo(searchResult.getTotal(),
                countTotalPage(searchResult.getTotal(), libSearchParam.getPageSize()), libSearchParam.getPageIndex(),
                libSearchParam.getPageSize()));
        for (SearchDocDto searchDocDto : searchDocDtos) {

            // Title, content and summary go through highlight encoding for the request language,
            // and the navigation path is HTML-encoded. All other fields are copied as stored.
            // Position is never set and stays null.
            HdxSearchTopicDo hdxSearchTopicDo = new HdxSearchTopicDo.Builder()
                    .setDocId(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_DOCID))
                    .setContents(HighlightUtils.encodeHighLightPieces(searchDocDto.getField(HdxSearchConstants.INDEX_TERM_START_T_CONTENT), paramBase.getLang()))
                    .setSummary(HighlightUtils.encodeHighLightPieces(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_SUMMARY), paramBase.getLang()))
                    .setTitle(HighlightUtils.encodeHighLightPieces(searchDocDto.getField(HdxSearchConstants.INDEX_TERM_START_T_TITLE), paramBase.getLang()))
                    .setTopicId(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_TOPICID))
                    .setTopicPath(HWEncoder.encodeForHTML(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_NAVIPATH)))
                    .setTopicUrl(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_TOPICURL))
                    .setKeywords(searchDocDto.getKeywords())
                    .setLibId(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_LIBID))
                    .setLibVer(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_LIBVER))
                    .setLibName(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_LIB_NAME))
                    .setIssuedate(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_LIB_ISSUEDATE))
                    .setProductName(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_LIB_PRODUCT_NAME))
                    .setProductV(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_LIB_PRODUCT_V))
                    .setLang(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_LANG))
                    .setScore(searchDocDto.getScore())
                    .setAnchorPoints(searchDocDto.getField(HdxSearchConstants.INDEX_FIELD_ANCHORPOINTS))
                    .build();

            // Meta entries are added in the iteration order of the document's field-name set.
            Set<String> fieldNames = searchDocDto.getFieldNames();
            for (String fieldName : fieldNames) {

                if (bigTypes.contains(fieldName)) {
                    hdxSearchTopicDo.addHdxMetaDoToList(new HdxMetaDo(fieldName, searchDocDto
                            .getField(fieldName)));
                }
            }

            hdxSearchResult.addResult(hdxSearchTopicDo);
            // Set on every pass with the same text; the list is non-empty here, so it is always
            // set at least once.
            hdxSearchResult.setSearchInput(libSearchParam.getSearchText());
        }

        return hdxSearchResult;
    }

    /**
     * Ceiling division: a total of 31 with page size 15 gives 2 full pages and a remainder of 1,
     * so 3 pages. A total of 0 gives 0, and a page size of 0 or less falls back to 15.
     */
    private static int countTotalPage(int total, int pageSize) {
        int pageSizeTemp = pageSize;
        if (pageSizeTemp <= 0) {
            pageSizeTemp = DEFAULT_PAGE_SIZE;
        }

        int totalPage = 0;
        int left    = total % pageSizeTemp;
        totalPage   = total / pageSizeTemp;
        if (left != 0) {
            totalPage ++;
        }
        return totalPage;
    }

    /**
     * 删除缓存中加载的 索引文件
     * @param path
     * @param taskType
     * @return
     */
    public static boolean deleteIndexReaderCache(String path, String taskType) {
        // Delegates to the shared pool instance and returns its boolean result unchanged.
        return SearcherPoolFactory.getInstance().deleteCache(path,taskType);
    }
}
