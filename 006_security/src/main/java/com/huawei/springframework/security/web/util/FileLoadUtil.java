/*
 * Holds two static helpers used during filter setup. loadFileFromClassPath reads a classpath
 * resource fully as UTF-8 text. It tries this class's loader, then the system loader, then the
 * thread context loader, and it returns an empty string when none of them finds the resource.
 * initCacheUrlsConfig reads three integer init parameters from a servlet FilterConfig. It falls
 * back to defaults for values that are missing, unparsable or not positive, and writes all three
 * into the caller's map under the parameter names.
 */
package com.huawei.springframework.security.web.util;

import jakarta.servlet.FilterConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileLoadUtil {
    private static final Logger LOG = LoggerFactory.getLogger(FileLoadUtil.class);

    private FileLoadUtil() {
    }

    /**
     * 加载classpath下文件.
     *
     * @param fileName 文件路径
     * @return String
     * @throws IOException 读取失败时抛出
     */
    public static String loadFileFromClassPath(String fileName) throws IOException {
        InputStream cstream = null;
        ClassLoader loader = FileLoadUtil.class.getClassLoader();
        // Fallback chain: each later loader is asked only when the earlier ones found nothing, and
        // the first stream found is used.
        if (loader != null) {
            cstream = loader.getResourceAsStream(fileName);
        }

        if (cstream == null) {
            cstream = ClassLoader.getSystemResourceAsStream(fileName);
        }

        if (cstream == null) {
            cstream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        }

        if (cstream != null) {
            StringBuilder result = new StringBuilder();
            // The text is read one char at a time into the builder. The reader is closed by
            // try-with-resources, and the finally block closes the underlying stream as well; a
            // failure there is only logged and does not hide the result.
            try (InputStreamReader reader = new InputStreamReader(cstream, StandardCharsets.UTF_8)) {
                int tempChar = -1;
                while ((tempChar = reader.read()) != -1) {
                    result.append((char) tempChar);
                }
                return result.toString();
            } finally {
                try {
                    cstream.close();
                } catch (IOException e) {
                    LOG.error("[WSF-Core] Fail to close input stream: IOException.");
                }
            }
        }
        // A missing resource is not an error for callers; only a read failure raises IOException.
        return "";
    }

    public static void initCacheUrlsConfig(FilterConfig conf, Map<String, Integer> cacheUrlsConf) {
        // Defaults are 100, 10 and 10240 (10 * 1024).
        int initialSize = 100;
        int maxMemorySize = 10;
        int maxPerObjectSize = 10 * 1024;
        String initialSizeObj = conf.getInitParameter("initialSize");
        String maxMemorySizeObj = conf.getInitParameter("maxMemorySize");
        String maxPerObjectSizeObj = conf.getInitParameter("maxPerObjectSize");
        // A value that does not parse keeps its default and logs a warning, so configuration
        // errors never stop initialization.
        if (!EmptyUtils.isEmpty(initialSizeObj)) {
            try {
                initialSize = Integer.parseInt(initialSizeObj);
            } catch (NumberFormatException ex) {
                LOG.warn("[WSF-Core] The initialSize configuration is incorrect. The default value : 100.");
            }
        }

        if (!EmptyUtils.isEmpty(maxMemorySizeObj)) {
            try {
                maxMemorySize = Integer.parseInt(maxMemorySizeObj);
            } catch (NumberFormatException ex) {
                LOG.warn("[WSF-Core] The maxMemorySize configuration is incorrect. The default value : 10.");
            }
        }

        if (!EmptyUtils.isEmpty(maxPerObjectSizeObj)) {
            try {
                maxPerObjectSize = Integer.parseInt(maxPerObjectSizeObj);
            } catch (NumberFormatException ex) {
                LOG.warn("[WSF-Core] The maxPerObjectSize configuration is incorrect. The default value : 10*1024.");
            }
        }

        // Values that parse but are zero or negative also revert, e.g. initialSize "-5" parses to
        // -5 and becomes 100.
        initialSize = initialSize <= 0 ? 100 : initialSize;
        maxMemorySize = maxMemorySize <= 0 ? 10 : maxMemorySize;
        maxPerObjectSize = maxPerObjectSize <= 0 ? 10 * 1024 : maxPerObjectSize;
        // The map always receives all three keys, whatever the configuration held.
        cacheUrlsConf.put("initialSize", initialSize);
        cacheUrlsConf.put("maxMemorySize", maxMemorySize);
        cacheUrlsConf.put("maxPerObjectSize", maxPerObjectSize);
    }

}
