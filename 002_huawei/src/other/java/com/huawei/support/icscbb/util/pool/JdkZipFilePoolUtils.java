/*
 * Keeps java.util.zip.ZipFile objects in a shared Guava cache, keyed by string and held through
 * soft references, so the garbage collector can reclaim an archive under memory pressure. Callers
 * store an archive with putZipFileToPool and later fetch it with getZipFile. A blank key, a cache
 * miss or a cleared reference all yield null, so callers must be ready to reopen the file.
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

/**
 * JDK zip文件缓存池工具类（软引用缓存方式）
 *
 */
public class JdkZipFilePoolUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(JdkZipFilePoolUtils.class);

    private JdkZipFilePoolUtils(){}

    /**
     * The holder class delays building the cache until getInstance first runs, and class
     * initialization makes that build happen exactly once.
     */
    private static class JdkZipFilePoolCacheHolder {
        private static final Cache<String, SoftReference<ZipFile>> INSTANCE = CacheUtils.newCacheInstance(
                60, CommonConstants.POOL_RETAIN_TIME_UNIT, 50);
    }

    private static Cache<String, SoftReference<ZipFile>> getInstance() {
        return JdkZipFilePoolCacheHolder.INSTANCE;
    }

    public static ZipFile getZipFile(String key) {
        ZipFile zipFile = null;
        if (StringUtils.isBlank(key)){
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile key is empty");
            return zipFile;
        }

        SoftReference<ZipFile> softReferenceZipFile = getInstance().getIfPresent(key);
        if (softReferenceZipFile == null) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "no data in zipFile pool! key: {0}", key);
            return zipFile;
        } else {
            // get() returns null when the collector has already cleared the reference, even though
            // the cache entry itself is still present.
            zipFile = softReferenceZipFile.get();
        }
        return zipFile;
    }

    public static void putZipFileToPool(String key, ZipFile zipFile){
        if (StringUtils.isBlank(key) || zipFile == null){
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            return;
        }
        getInstance().put(key, new SoftReference<>(zipFile));
    }
}
