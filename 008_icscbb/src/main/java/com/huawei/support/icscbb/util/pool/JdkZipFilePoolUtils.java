/*
 * Keeps opened JDK ZipFile objects in a shared Guava cache keyed by string. Each one is held
 * through a SoftReference, so the garbage collector may reclaim it under memory pressure.
 * putZipFileToPool stores an entry and getZipFile reads it back. No archive is opened or closed
 * here, so the caller owns the lifecycle of each ZipFile.
 */
package com.huawei.support.icscbb.util.pool;

import com.google.common.cache.Cache;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.cache.CacheUtils;
import com.huawei.support.icscbb.util.constant.CommonConstants;

import java.lang.ref.SoftReference;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;

public class JdkZipFilePoolUtils {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(JdkZipFilePoolUtils.class);

    /**
     * The holder class defers building the cache until getInstance first runs. The retention time,
     * time unit and size come from CommonConstants.
     */
    private static class JdkZipFilePoolCacheHolder {
        private static final Cache<String, SoftReference<ZipFile>> INSTANCE = CacheUtils
                .newCacheInstance(CommonConstants.POOL_RETAIN_TIME,
                        CommonConstants.POOL_RETAIN_TIME_UNIT, CommonConstants.POOL_DEFAULT_SIZE);
    }

    private JdkZipFilePoolUtils() {
    }

    private static Cache<String, SoftReference<ZipFile>> getInstance() {
        return JdkZipFilePoolCacheHolder.INSTANCE;
    }

    /**
     * Returns null for a blank key, for a key the cache does not hold, and for an entry whose
     * referent has already been collected. Callers must check for null and cannot tell these cases
     * apart.
     */
    public static ZipFile getZipFile(String key) {
        ZipFile zipFile = null;
        if (StringUtils.isBlank(key)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFile key is empty");
            return zipFile;
        }
        @SuppressWarnings("similarly")
        SoftReference<ZipFile> softReferenceZipFile = getInstance().getIfPresent(key);
        if (softReferenceZipFile == null) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "No data in zipFile pool! key: {0}", key);
            return zipFile;
        }
        return softReferenceZipFile.get();

    }

    public static void putZipFileToPool(String key, ZipFile zipFile) {
        if (StringUtils.isBlank(key) || null == zipFile) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            return;
        }
        // A later put under the same key replaces the earlier reference.
        getInstance().put(key, new SoftReference<>(zipFile));
    }

}
