package com.huawei.support.icslite.business.search.service;

import com.huawei.support.icslite.business.search.dto.HdxSearchQuery;
import com.huawei.support.icslite.business.search.dto.HdxSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;

/**
 * Search over the index of a single HDX document, identified by samDocId. It also stores and reads
 * filter HTML pieces, checks for free search permits, and drops a cached IndexReader for an index
 * directory.
 */
public interface HdxSearchBusiness {
    /**
     * 从索引库中查询结果
     *
     * @param query 搜索条件
     * @return 从索引库中查询结果
     */
    SearchResultDto<HdxSearchTopicDto> getHdxSearchResult(HdxSearchQuery query);

    /**
     * 提取过滤html 到db
     *
     * @param samDocId samDocId
     * @return boolean
     */
    boolean generateFilterHtmlPieces(String samDocId);

    /**
     * 获取过滤 html 碎片
     *
     * @param filterQuery 搜索过滤条件
     * @return html 碎片
     */
    String getFilterHtmlPieces(SearchFilterQuery filterQuery);

    /**
     * 查询是否有信号量可用
     *
     * @return true有，false无
     */
    boolean availablePermits();

    /**
     * 出现文件删除异常，删除缓存的IndexReader
     *
     * @param indexDir 索引目录
     * @return 是否删除成功
     */
    boolean deleteIndexReaderCache(String indexDir);

    /**
     * 生成翻页索引
     *
     * @param samDocId 扫描资料ID
     * @return 是否翻页
     */
    boolean isLargePage(String samDocId);
}
