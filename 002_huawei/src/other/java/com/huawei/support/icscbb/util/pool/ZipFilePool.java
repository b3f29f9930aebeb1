/*
 * Opens zip archives from disk and keeps up to MAX of them open in a shared, access-ordered map
 * keyed by path, so entry reads reuse one ZipFile. getInputStream picks a charset from the
 * extension and asks getZipFile for the archive, which opens and caches it on a miss. Once the map
 * passes MAX, the least recently accessed archive is removed and closed through removeAndClose.
 */
package com.huawei.support.icscbb.util.pool;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * zip文件操作工具类
 *
 */
public class ZipFilePool {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ZipFilePool.class);
    private static final int MAX = 100;
    private static final Object LOCK = new Object();
    /**
     * The true accessOrder flag makes every get or put move the key to the end of iteration order,
     * so the first key is always the least recently used.
     */
    private static final Map<String, ZipFile> ZIP_FILE_POOL = Collections.synchronizedMap(new LinkedHashMap<>(MAX, 0.75f, true));

    private ZipFilePool(){}

    public static InputStream getInputStream(String docPath, String path) throws IOException {
        if (StringUtils.isAnyBlank(docPath, path)){
            return null;
        }
        ZipFile zipFile = getZipFile(docPath, getCharset(docPath));
        return ZipFileUtil.getInputStream(zipFile, path);
    }

    private static Charset getCharset(String docPath){
        if (StringUtils.endsWithIgnoreCase(docPath, ".hdx")){
            return StandardCharsets.UTF_8;
        }else if (StringUtils.endsWithIgnoreCase(docPath, ".hwics")){
            return Charset.forName("GBK");
        } else {
            // Null tells createZipFile to use the ZipFile constructor without a charset, which
            // decodes entry names as UTF-8.
            return null;
        }
    }

    public static ZipFile getZipFile(String key, Charset charset) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        if (ZIP_FILE_POOL.get(key) == null) {
            // Double-checked: the unlocked lookup serves cached hits without contention, and the
            // second lookup under LOCK stops two threads from opening and caching the same archive
            // twice.
            synchronized (LOCK) {
                if (ZIP_FILE_POOL.get(key) == null) {
                    try {
                        ZipFile zipFile = createZipFile(key, charset);
                        if(zipFile == null) {
                            return null;
                        }
                        ZIP_FILE_POOL.put(key, zipFile);
                        if (ZIP_FILE_POOL.size() > MAX) {
                            String eldestKey;
                            // A synchronized map does not guard iteration by itself, so the keySet
                            // iterator is read while holding the map's own monitor.
                            synchronized (ZIP_FILE_POOL) {
                                eldestKey = ZIP_FILE_POOL.keySet().iterator().next();
                            }
                            // Eviction runs after the put, so with MAX 100 the 101st distinct
                            // archive pushes out the oldest one and the pool settles back at 100.
                            removeAndClose(eldestKey);
                        }
                    } catch (IOException e) {
                        CodeCCUtils.INSTANCE.errorLog(LOG,"create ZipFile error", e);
                    }
                }
            }
        }
        return ZIP_FILE_POOL.get(key);
    }

    private static ZipFile createZipFile(String key, Charset charset) throws IOException {
        File file = FileUtils.getFile(key);
        if (!file.exists()) {
            CodeCCUtils.INSTANCE.errorLog(LOG," ZipFile not exits");
            return null;
        }
        if (charset == null) {
            return new ZipFile(file);
        } else {
            return new ZipFile(file, charset);
        }
    }

    public static void removeAndClose(String key) {
        if (StringUtils.isBlank(key)){
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipPool key is blank");
            return;
        }

        ZipFile zipFile = ZIP_FILE_POOL.remove(key);
        if (zipFile == null){
            CodeCCUtils.INSTANCE.errorLog(LOG, "zipPool key's value is null");
            return;
        }
        try {
            zipFile.close();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG,"close zipFile error, path:", zipFile.getName());
        }
    }
}
