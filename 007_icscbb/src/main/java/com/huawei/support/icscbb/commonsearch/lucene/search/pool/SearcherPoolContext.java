/*
 * Static shortcut that hands pool lookup to the SearcherPoolFactory singleton with the same
 * arguments.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.pool;

/**
 * SearcherPool代理类
 * 
 */
public class SearcherPoolContext {
    /**
     * 构造函数
     */
    private SearcherPoolContext() {}

    /**
     * 获取SearcherPool
     * 
     * @return
     */
    public static SearcherPool getPool(String type, int cacheSize, int expireTime) {
        return SearcherPoolFactory.getInstance().getPool(type, cacheSize, expireTime);
    }
}
