/*
 * Keeps one SearcherPool per type name in a concurrent map, and a "default" pool with
 * SearchConstants settings is registered at class load. getPool returns the registered pool for a
 * type. If none exists, positive sizes create and register a new pool, while other sizes fall back
 * to the default pool without registering anything. deleteCache drops one index directory's reader
 * from a type's pool. checkUpdateFlag is read only when a pool is created.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.pool;

import com.huawei.support.icscbb.commonsearch.lucene.search.util.SearchUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * SearcherPool工厂
 *
 */
public class SearcherPoolFactory {
    /**
     * SearcherPool容器
     */
    private static final Map<String, SearcherPool> SEARCHER_POOL_CONCURRENT_HASH_MAP = new ConcurrentHashMap<>();

    /**
     * 单例SearcherPoolFactory容器
     */
    private static final SearcherPoolFactory SEARCHER_POOL_FACTORY = new SearcherPoolFactory();

    /**
     * 是否检查更新，默认为true，即检查更新。
     * 此处提供对外的可以配置的接口setCheckUpdateFlag，可以由调用方自行决定是否检查更新。
     */
    private boolean checkUpdateFlag = true;

    static {
        SEARCHER_POOL_CONCURRENT_HASH_MAP.put("default", new SearcherPool());
    }

    /**
     * 默认构造器
     */
    private SearcherPoolFactory() {}

    /**
     * 单例模式获取实例
     *
     * @return
     */
    public static SearcherPoolFactory getInstance() {
        return SEARCHER_POOL_FACTORY;
    }

    /**
     * 设置是否检查更新标志，默认为true。
     *
     * @param flag
     */
    public void setCheckUpdateFlag(boolean flag) {
        this.checkUpdateFlag = flag;
    }

    /**
     * 获取实例
     *
     * @param type
     * @param cacheSize
     * @param expireTime
     * @return
     */
    public SearcherPool getPool(String type, int cacheSize, int expireTime) {
        // An existing pool is returned whatever cacheSize and expireTime are passed, so those
        // values only matter on the first creation.
        SearcherPool searcherPool = SEARCHER_POOL_CONCURRENT_HASH_MAP.get(type);
        if (null != searcherPool) {
            return searcherPool;
        }

        // 没有有效配置项时使用默认配置项
        if (cacheSize <= 0 || expireTime <= 0) {
            searcherPool = SEARCHER_POOL_CONCURRENT_HASH_MAP.get("default");
        } else {
            // computeIfAbsent makes concurrent first calls for the same type share a single pool.
            searcherPool = SEARCHER_POOL_CONCURRENT_HASH_MAP.computeIfAbsent(type,
                key -> new SearcherPool(cacheSize, expireTime, checkUpdateFlag));
        }

        return searcherPool;
    }

    /**
     * 删除指定索引目录在对应SearcherPool中的缓存
     *
     * @param fileDir
     * @param type
     * @return
     */
    public boolean deleteCache(String fileDir, String type) {
        if(StringUtils.isAnyBlank(fileDir, type)) {
            return false;
        }
        SearcherPool searcherPool = SEARCHER_POOL_CONCURRENT_HASH_MAP.get(type);
        if (searcherPool == null) {
            return false;
        }

        List<String> indexDirs = SearchUtils.getIndexDirs(fileDir, Runtime.getRuntime().availableProcessors());
        if (CollectionUtils.isEmpty(indexDirs)) {
            return false;
        }
        // Only the first directory that getIndexDirs returns is invalidated. The method returns
        // true once that request is made, even if nothing was cached for it.
        searcherPool.removeIndexReader(indexDirs.get(0));
        return true;
    }
}
