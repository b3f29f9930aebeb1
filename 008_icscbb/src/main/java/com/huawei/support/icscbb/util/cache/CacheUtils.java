/*
 * Builds Guava caches keyed by String with a maximum size and optional expiry after access. Every
 * entry removal is logged by key, and a removed value that is Closeable is closed quietly. Guava
 * calls the listener for evictions, expirations, replacements and explicit invalidations.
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

import org.apache.commons.io.IOUtils;

public class CacheUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CacheUtils.class);

    private CacheUtils() {
    }

    public static <T> Cache<String, T> newCacheInstance(int timeSpan, TimeUnit timeUnit, int size) {
        // A zero or negative size is rejected with UnsupportedOperationException before any
        // builder is created.
        if (size <= 0) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            throw new UnsupportedOperationException("Illegal parameter");
        }

        RemovalListener<String, T> listener = notification -> {
            CodeCCUtils.INSTANCE.warnLog(LOG, "Data key: {0} is removed from local record!",
                    new Object[] {notification.getKey()});
            T value = notification.getValue();
            if (value instanceof Closeable) {
                IOUtils.closeQuietly((Closeable) value);
            }
        };

        Cache<String, T> cache;
        // Expiry is skipped only when timeUnit is null and timeSpan is non-negative. The
        // one-argument overload passes (0, null), so its caches are bounded by size alone; any
        // non-null unit adds expireAfterAccess with the given span.
        if (timeSpan >= 0 && timeUnit == null) {
            cache = CacheBuilder.newBuilder().maximumSize(size).removalListener(listener).build();
        } else {
            cache = CacheBuilder.newBuilder().maximumSize(size).expireAfterAccess(timeSpan, timeUnit)
                    .removalListener(listener).build();
        }

        return cache;
    }

    /**
     * Gives a size-bounded cache with no time-based expiry, through the (0, null) branch above.
     */
    public static <T> Cache<String, T> newCacheInstance(int size) {
        return newCacheInstance(0, null, size);
    }
}
