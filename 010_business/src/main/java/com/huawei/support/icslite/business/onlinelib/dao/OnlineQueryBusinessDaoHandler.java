/*
 * Singleton that keeps two stores: a BasePool of string lists keyed by name, reached through
 * addPool and getPool, and a Guava cache mapping keys to document offline flags. Cache entries
 * expire 12 hours after their last read or write, and at most 1000 are held. When an entry leaves
 * the cache, the listener treats the key as a file path and logs its last segment as the document
 * id.
 */
package com.huawei.support.icslite.business.onlinelib.dao;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.BasePool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * OnlineQueryBusinessDaoHandler处理器
 * 
 */
public class OnlineQueryBusinessDaoHandler extends BasePool<List<String>> {

    private static final CommonLogger log = CommonLoggerFactory.getLogger(OnlineQueryBusinessDaoHandler.class);

    /**
     * 存储离线的doc的状态
     */
    private final Cache<String, Boolean> offlineDocCache = initOfflineDocCachePool();

    private OnlineQueryBusinessDaoHandler() {
    }

    private static class OnlineQueryBusinessDaoHolder {
        /**
         * Class initialisation of the holder creates the instance on the first getInstance call,
         * so it is built once without explicit locking.
         */
        private static final OnlineQueryBusinessDaoHandler INSTANCE = new OnlineQueryBusinessDaoHandler();
    }

    /**
     * 获取对象
     *
     * @return OnlineQueryBusinessDaoHandler
     */
    public static OnlineQueryBusinessDaoHandler getInstance() {
        return OnlineQueryBusinessDaoHolder.INSTANCE;
    }

    protected void createPool(String key) {

    }

    @Override
    public void addPool(String key, List<String> prodNames) {
        super.addPool(key, prodNames);
    }

    @Override
    public List<String> getPool(String key) {
        return super.getPool(key);
    }

    /**
     * 初始化离线文档缓存池
     *
     * @return Cache<String, Boolean>
     */
    private Cache<String, Boolean> initOfflineDocCachePool() {
        // 移除文档离线缓存池时处理
        RemovalListener<String, Boolean> removeListener = notification -> {
            // 取key路径的文件名作为文档id
            String docId = FileUtils.getFile(notification.getKey()).getName();
            // The listener runs for every removal cause, including size eviction and replacement
            // by put, although the message always says expire; for example, key "x/y/123" logs
            // document 123.
            CodeCCUtils.INSTANCE.debugLog(log, "Cache expire, remove offline cache of Doc[{0}].", new Object[]{docId});
        };
        // 初始化访问后12小时过期、最大容量1000条的缓存池
        return CacheBuilder.newBuilder().maximumSize(1000L).expireAfterAccess(12L, TimeUnit.HOURS)
                .removalListener(removeListener)
                .build();
    }

    /**
     * 添加缓存
     *
     * @param key 键
     * @param isOffline 是否离线
     */
    public void addCache(String key, Boolean isOffline) {
        // Putting an existing key replaces its flag and restarts its 12-hour expiry; Guava rejects
        // a null value with an exception.
        offlineDocCache.put(key, isOffline);
    }

    /**
     * 根据key获取缓存
     *
     * @param key 键
     * @return Boolean获取结果
     */
    public Boolean getCache(String key) {
        // Returns null when the key was never added or has expired or been evicted, so callers can
        // tell "unknown" apart from false.
        return offlineDocCache.getIfPresent(key);
    }

    /**
     * getCacheKeyList
     *
     * @return List<String>
     */
    public List<String> getCacheKeyList() {
        // The keys are copied into a new list, so later cache changes do not alter the returned
        // list.
        return new ArrayList<>(offlineDocCache.asMap().keySet());
    }
}
