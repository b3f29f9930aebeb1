package com.huawei.support.icslite.business.search.service;

import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;
import com.huawei.support.icslite.business.search.dto.SearchTopicDto;

import java.util.List;

/**
 * Global search over many documents' indexes. It covers searching, checking for free search
 * permits, building filter HTML from the given index directories, clearing the global filter file,
 * and keeping the search keyword history per cache key.
 */
public interface GlobalSearchBusiness {
    /**
     * 搜索
     *
     * @param searchQuery 搜索对象
     * @param docIds      资料ID集合
     * @return 结果
     */
    SearchResultDto<SearchTopicDto> getSearchResult(SearchQuery searchQuery, List<String> docIds);

    /**
     * 查询是否有信号量可用
     *
     * @return true有，false无
     */
    boolean availablePermits();

    /**
     * 获取过滤Html
     *
     * @param searchFilterQuery 过滤条件
     * @param pageIndexDirList  索引目录列表
     * @return html
     */
    String getFilterHtml(SearchFilterQuery searchFilterQuery, List<String> pageIndexDirList);

    /**
     * 获取小类型内容
     *
     * @param searchFilterQuery 过滤条件
     * @param pageIndexDirList  索引目录列表
     * @return html
     */
    String getSmallTypeList(SearchFilterQuery searchFilterQuery, List<String> pageIndexDirList);

    /**
     * 是否可见
     *
     * @param searchFilterQuery 过滤条件
     * @param pageIndexDirList  索引目录列表
     * @return true为可见，false不可见
     */
    boolean isVisible(SearchFilterQuery searchFilterQuery, List<String> pageIndexDirList);

    /**
     * 清除全局索引
     */
    void deleteGlobalFilterFile();

    /**
     * 添加历史搜索记录
     *
     * @param searchHisKey   搜索历史缓存key
     * @param searchKeyWords 搜索关键词
     */
    void addHisSearch(String searchHisKey, String searchKeyWords);

    /**
     * 删除单条历史搜索记录
     *
     * @param searchHisKey   搜索历史缓存key
     * @param searchKeyWords 搜索关键词
     */
    void delHisSearch(String searchHisKey, String searchKeyWords);

    /**
     * 获取用户历史搜索记录
     *
     * @param searchHisKey 搜索历史缓存key
     * @return 用户历史搜索记录 List
     */
    List<String> getHisSearch(String searchHisKey);
}
