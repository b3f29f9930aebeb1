package com.huawei.support.icslite.business.search.service;

import java.util.List;

/**
 * Suggested search keywords for one ICS document. They are cached per docId, and the cache is
 * built from a start key and a language.
 */
public interface IcsSearchSuggestBusiness {
    /**
     * 获取候选搜索关键词列表
     *
     * @param docId    资料ID， 用来查找对应资料下面的候选搜索关键词缓存
     * @param keyword  关键字 ，用来利用候选搜索关键词缓存进行过滤，剩余符合条件的候选搜索关键词
     * @param startKey 搜索关键字
     * @param language 语言
     * @return 候选搜索关键词列表
     */
    List<String> getSearchSuggestWords(String docId, String keyword, String startKey, String language);

    /**
     * 删除单个资料候选搜索关键词缓存
     *
     * @param docId 资料ID
     */
    void deleteCachedSuggestWords(String docId);

    /**
     * 初始化缓存的候选关键词pkg
     *
     * @param docId    文档id
     * @param startKey 搜索关键字
     * @param language 语言
     */
    void initCacheSuggest(String docId, String startKey, String language);
}
