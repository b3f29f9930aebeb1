/*
 * Caches Apache Commons Compress ZipFile objects behind soft references in a shared Guava cache
 * keyed by string. putZipFileToPool stores an archive and getZipFile returns it. A blank key, a
 * missing entry or a reference the collector has already cleared all give null, so callers must be
 * ready to reopen the archive.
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

/**
 * zip文件缓存池工具类（软引用缓存方式）
 *
 */
public class ZipFilePoolUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ZipFilePoolUtils.class);

    private ZipFilePoolUtils(){}

    /**
     * Lazy holder: the cache is built on the first getInstance call, once, under the class
     * initialization rules.
     */
    private static class ZipFilePoolCacheHolder {
        private static final Cache<String, SoftReference<ZipFile>> INSTANCE = CacheUtils.newCacheInstance(
                60, CommonConstants.POOL_RETAIN_TIME_UNIT, 50);
    }

    private static Cache<String, SoftReference<ZipFile>> getInstance() {
        return ZipFilePoolCacheHolder.INSTANCE;
    }

    public static ZipFile getZipFile(String key) {
        ZipFile zipFile = null;
        if (StringUtils.isBlank(key)){
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipFile key is empty");
            return zipFile;
        }

        SoftReference<ZipFile> softReferenceZipFile = getInstance().getIfPresent(key);
        if (softReferenceZipFile == null) {
            CodeCCUtils.INSTANCE.warnLog(LOG, "no data in zipFile pool! key: " + key);
            return zipFile;
        } else {
            // The entry can still be present while its referent has been reclaimed, in which case
            // null is returned without any log.
            zipFile = softReferenceZipFile.get();
        }
        return zipFile;
    }

    public static void putZipFileToPool(String key, ZipFile zipFile){
        if (StringUtils.isBlank(key) || zipFile == null){
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal parameter");
            return;
        }
        getInstance().put(key,new SoftReference<>(zipFile));
    }
}
