package com.huawei.support.icslite.business.search.service;

import com.huawei.support.icslite.business.search.dto.IcsSearchContentDto;
import com.huawei.support.icslite.business.search.dto.IcsSearchQuery;
import com.huawei.support.icslite.business.search.dto.IcsSearchTopicDto;
import com.huawei.support.icslite.business.search.dto.SearchFilterQuery;
import com.huawei.support.icslite.business.search.dto.SearchResultDto;

/**
 * Search over ICS document indexes. It also covers content info per docId, filter HTML pieces,
 * checking for free search permits, and dropping a cached IndexReader for an index directory.
 */
public interface IcsSearchBusiness {
    /**
     * 从索引库中查询结果
     *
     * @param query 搜索条件
     * @return 返回搜索结果
     */
    SearchResultDto<IcsSearchTopicDto> getSearchResult(IcsSearchQuery query);

    /**
     * 获取资料内容信息
     *
     * @param docId 资料ID
     * @return 资料内容信息
     */
    IcsSearchContentDto getContentInfo(String docId);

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
     * 获取检索Html
     *
     * @param searchFilterDto 过滤条件
     * @return html
     */
    String getFilterHtmlPieces(SearchFilterQuery searchFilterDto);

    /**
     * 生成 filter index reader
     *
     * @param docId 文档id
     * @return true 文件index 生成成功 true /false 文件生成失败
     */
    boolean generateIcsFilterHtmlPieces(String docId);
}
