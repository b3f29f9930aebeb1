/*
 * Caches open JDK ZipFile handles by archive path, at most 100 of them, and hands out input
 * streams for entries inside them. getInputStream resolves the archive through getZipFile. On
 * first use getZipFile opens the archive, trying GBK, then UTF-8, then ISO-8859-1 for entry names.
 * Once the count passes the bound, the least recently used archive is evicted through
 * removeAndClose. LOCK serialises creation, so concurrent requests for the same new path open it
 * only once.
 */
package com.huawei.support.icscbb.util.pool;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ZipFilePool {

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(ZipFilePool.class);

    private static final int MAX_ZIP_FILE_POOL_SIZE = 100;

    private static final Object LOCK = new Object();

    /**
     * Access order is true, so every get moves its entry to the end, and the first entry in
     * iteration is the least recently used.
     */
    private static final Map<String, ZipFile> ZIP_FILE_POOL = Collections.synchronizedMap(new LinkedHashMap<>(MAX_ZIP_FILE_POOL_SIZE, 0.75f, true));

    private ZipFilePool() {
    }

    /**
     * Returns null for a blank argument, an archive that could not be opened, or a missing entry.
     * The entry name is tried as given, then lowercased with the English locale, so "Doc/A.html"
     * also matches a stored "doc/a.html".
     */
    public static InputStream getInputStream(String zipFilePath, String filePath) throws IOException {
        if (StringUtils.isAnyBlank(zipFilePath, filePath)) {
            return null;
        }
        Optional<ZipFile> zipFile = getZipFile(zipFilePath);
        if (!zipFile.isPresent()) {
            return null;
        }
        ZipEntry zipEntry = zipFile.get().getEntry(filePath);
        if (zipEntry == null) {
            zipEntry = zipFile.get().getEntry(filePath.toLowerCase(Locale.ENGLISH));
        }
        if (zipEntry == null) {
            return null;
        }
        return zipFile.get().getInputStream(zipEntry);
    }

    private static Optional<ZipFile> getZipFile(String zipFilePath) {
        if (StringUtils.isBlank(zipFilePath)) {
            return Optional.empty();
        }
        // This fast path skips LOCK for archives already pooled. The check is repeated inside the
        // lock because another thread may have opened the same path between the two checks.
        if (ZIP_FILE_POOL.get(zipFilePath) != null) {
            return Optional.ofNullable(ZIP_FILE_POOL.get(zipFilePath));
        }
        synchronized (LOCK) {
            if (ZIP_FILE_POOL.get(zipFilePath) != null) {
                return Optional.ofNullable(ZIP_FILE_POOL.get(zipFilePath));
            }

            try {
                ZipFile zipFile = createZipFile(zipFilePath);
                if (zipFile == null) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "Create zipFile failed, path {0}.", zipFilePath);
                    return Optional.empty();
                }
                ZIP_FILE_POOL.put(zipFilePath, zipFile);
                //当池中的数量超过100时，关闭一个连接
                if (ZIP_FILE_POOL.size() > MAX_ZIP_FILE_POOL_SIZE) {
                    String eldestKey;
                    // The iterator is taken under the map's own monitor, as a synchronized map
                    // requires. After a single put the size can exceed the bound by at most one,
                    // so one eviction brings it back to 100.
                    synchronized (ZIP_FILE_POOL) {
                        eldestKey = ZIP_FILE_POOL.entrySet().iterator().next().getKey();
                    }
                    removeAndClose(eldestKey);
                }
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "Create ZipFile error.", e);
            }
        }
        // Yields empty when opening failed or threw, since nothing was put under the path.
        return Optional.ofNullable(ZIP_FILE_POOL.get(zipFilePath));
    }

    private static ZipFile createZipFile(String zipFilePath) throws IOException {
        ZipFile zipFile = null;
        try {
            // GBK is tried first for entry names. Either an IllegalArgumentException or an
            // IOException is logged, and the open is retried with UTF-8.
            zipFile = new ZipFile(FileUtils.getFile(zipFilePath), Charset.forName("GBK"));
        } catch (IllegalArgumentException | IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get zipFile using GBK failed, try to get again using UTF-8.", e);
            if (zipFile != null) {
                zipFile.close();
            }
            zipFile = getUtf8ZipFile(zipFilePath);
        }
        return zipFile;
    }

    private static ZipFile getUtf8ZipFile(String zipFilePath) throws IOException {
        ZipFile zipFile = null;
        try {
            // Only IOException is caught at this step, so an IllegalArgumentException from the
            // UTF-8 attempt leaves this method.
            zipFile = new ZipFile(FileUtils.getFile(zipFilePath), StandardCharsets.UTF_8);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get zipFile using UTF-8 failed, try to get again using ISO_8859_1.", e);
            if (zipFile != null) {
                zipFile.close();
            }
            zipFile = getIsoZipFile(zipFilePath);
        }
        return zipFile;
    }

    private static ZipFile getIsoZipFile(String zipFilePath) throws IOException {
        try {
            // Last attempt: a failure logs and returns null, which getZipFile reports as a failed
            // creation.
            return new ZipFile(FileUtils.getFile(zipFilePath), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "get zipFile using ISO_8859_1 failed.", e);
            return null;
        }
    }

    /**
     * The archive is taken out of the pool and then closed by try-with-resources, which skips the
     * close when the value is null. A blank or unknown key only logs.
     */
    public static void removeAndClose(String key) {
        if (StringUtils.isBlank(key)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFilePool key is blank.");
            return;
        }
        String fileName = "";
        try (ZipFile zipFile = ZIP_FILE_POOL.remove(key)) {
            if (zipFile == null) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "ZipFilePool key's value is null, key {0}.", key);
                return;
            }
            // The name is captured for the close-failure message, because the close runs after
            // this block ends.
            fileName = zipFile.getName();
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Close zipFile error, path {0}.", e, fileName);
        }
    }
}
