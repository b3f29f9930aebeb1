/*
 * Builds size-bounded Guava caches keyed by String. When an entry leaves the cache it is logged,
 * and it is closed quietly if it implements Closeable. The three-argument factory adds
 * access-based expiry only when a time unit is given; the one-argument form passes a null unit, so
 * its entries leave only by size.
 */
package com.huawei.support.icscbb.util.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.utils.IOUtils;

/**
 * 缓存工具类<br/>
 * 若时间单位未设置,缓存不按时间过期
 *
 */
public class CacheUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CacheUtils.class);

    private CacheUtils() {

    }

    /**
     * 初始化缓存数据
     *
     * @param timeSpan 失效时间
     * @param timeUnit 时间单位
     * @param size     缓存数据量
     * @param <T>      数据类型
     *
     * @return 指定缓存类型的数据
     */
    public static <T> Cache<String, T> newCacheInstance(int timeSpan, TimeUnit timeUnit, int size) {
        // A non-positive size is refused before any cache is built, so a cache of size zero is
        // never returned.
        if (size <= 0) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            throw new UnsupportedOperationException("Illegal parameter");
        }
        // Guava calls this listener for every removal cause, including explicit invalidation and
        // replacement under the same key, so an overwritten Closeable value is closed as well.
        RemovalListener<String, T> listener = removalNotification -> {
            CodeCCUtils.INSTANCE.warnLog(LOG, "data key:" + removalNotification.getKey() + "is removed from local record!");
            T value = removalNotification.getValue();
            //IO资源的close处理
            if (value instanceof Closeable) {
                IOUtils.closeQuietly((Closeable) value);
            }
        };
        Cache<String, T> cache;
        // With a null unit the cache has no time expiry; for example newCacheInstance(100) gives a
        // cache bounded at about 100 entries that never expires entries by time.
        if (0 <= timeSpan && timeUnit == null) {
            cache = CacheBuilder.newBuilder().maximumSize(size).removalListener(listener).build();
        } else {
            // expireAfterAccess restarts an entry's clock on each read or write, so
            // newCacheInstance(10, TimeUnit.MINUTES, 50) drops entries unused for ten minutes.
            cache = CacheBuilder.newBuilder().maximumSize(size).expireAfterAccess(timeSpan, timeUnit).removalListener(listener).build();
        }
        return cache;
    }

    /**
     * 初始化缓存数据, 不按时间过期
     *
     * @param size 缓存数据量
     * @param <T>  数据类型
     *
     * @return 指定缓存类型的数据
     */
    public static <T> Cache<String, T> newCacheInstance(int size) {
        TimeUnit timeUnit = null;
        return newCacheInstance(0, timeUnit, size);
    }
}
