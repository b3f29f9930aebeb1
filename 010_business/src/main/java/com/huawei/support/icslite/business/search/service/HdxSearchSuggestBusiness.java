package com.huawei.support.icslite.business.search.service;

import java.util.List;

/**
 * Suggested search keywords for one HDX document. They are cached per samDocId and filtered by the
 * typed keyword.
 */
public interface HdxSearchSuggestBusiness {
    /**
     * 获取候选搜索关键词列表
     *
     * @param samDocId 资料ID，用来查找对应资料下面的候选搜索关键词缓存
     * @param keyword  关键字，用来利用候选搜索关键词缓存进行过滤，剩余符合条件的候选搜索关键词
     * @return 候选搜索关键词列表
     */
    List<String> getSearchSuggestWords(String samDocId, String keyword);

    /**
     * 删除单个资料候选搜索关键词缓存
     *
     * @param samDocId 资料ID
     */
    void deleteSuggestWords(String samDocId);

    /**
     * 更新候选关键词缓存
     *
     * @param samDocId 资料ID
     */
    void updateSuggestWords(String samDocId);

    /**
     * 获取候选关键词缓存
     *
     * @param samDocId 资料ID
     */
    void getCacheSuggest(String samDocId);
}
