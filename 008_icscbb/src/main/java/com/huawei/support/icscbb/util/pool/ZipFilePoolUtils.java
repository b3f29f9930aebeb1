/*
 * Keeps Apache Commons Compress ZipFile objects in a Guava cache keyed by string. Each one is
 * wrapped in a SoftReference that the garbage collector may clear. It mirrors JdkZipFilePoolUtils
 * but holds its own cache, so a key stored through one class is not visible through the other.
 */
package com.huawei.support.icscbb.util.pool;

import com.google.common.cache.Cache;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.cache.CacheUtils;
import com.huawei.support.icscbb.util.constant.CommonConstants;

import java.lang.ref.SoftReference;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.lang3.StringUtils;

public class ZipFilePoolUtils {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ZipFilePoolUtils.class);

    /**
     * The holder class builds the cache on the first getInstance call. The retention time, time
     * unit and size come from CommonConstants.
     */
    private static class ZipFilePoolCacheHolder {
        private static final Cache<String, SoftReference<ZipFile>> INSTANCE =
                CacheUtils.newCacheInstance(CommonConstants.POOL_RETAIN_TIME,
                        CommonConstants.POOL_RETAIN_TIME_UNIT, CommonConstants.POOL_DEFAULT_SIZE);
    }

    private ZipFilePoolUtils() {
    }

    private static Cache<String, SoftReference<ZipFile>> getInstance() {
        return ZipFilePoolCacheHolder.INSTANCE;
    }

    /**
     * Yields null for a blank key, a cache miss, or a soft reference already cleared by the
     * collector. Callers cannot tell these cases apart.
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

    /**
     * Blank keys and null archives are rejected with an error log. Otherwise any earlier entry for
     * the key is replaced by the new reference.
     */
    public static void putZipFileToPool(String key, ZipFile zipFile) {
        if (StringUtils.isBlank(key) || null == zipFile) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            return;
        }
        getInstance().put(key, new SoftReference<>(zipFile));
    }
}
