package com.huawei.support.icscbb.commonsearch.index.parser.util;

import com.huawei.support.icscbb.util.pool.ZipFilePool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 文档解析公共方法
 */
public class DocumentParserUtils {
    private DocumentParserUtils() {
    }

    /**
     * Opens a file of a library package (zip). Backslashes in the path become '/', and a leading
     * '/' is dropped.
     *
     * @param libPath   library package path
     * @param topicPath file path inside the package
     * @return the stream, or null when the package or the file is missing
     * @throws IOException when the package cannot be read
     */
    public static InputStream getTopicInputStream(String libPath, String topicPath) throws IOException {
        if (StringUtils.isAnyBlank(libPath, topicPath)) {
            return null;
        }
        String entryName = StringUtils.removeStart(topicPath.replace('\\', '/'), "/");
        return ZipFilePool.getInputStream(libPath, entryName);
    }

    /**
     * The charset an HTML page declares: meta charset, else the charset of a Content-Type meta.
     *
     * @param doc parsed page head
     * @return a charset the JVM supports, or null
     */
    public static String getHtmlCharsetByInputStream(Document doc) {
        if (doc == null) {
            return null;
        }
        for (Element meta : doc.select("meta[charset], meta[http-equiv][content]")) {
            String charset = meta.hasAttr("charset") ? meta.attr("charset") : null;
            if (charset == null && isContentType(meta.attr("http-equiv"))) {
                String content = meta.attr("content");
                int index = content.toLowerCase(Locale.ENGLISH).indexOf("charset=");
                if (index >= 0) {
                    charset = content.substring(index + "charset=".length()).split("[;\\s]")[0];
                }
            }
            charset = StringUtils.strip(charset, " \"'");
            if (StringUtils.isNotBlank(charset) && isSupported(charset)) {
                return charset;
            }
        }
        return null;
    }

    private static boolean isContentType(String httpEquiv) {
        return "content-type".equalsIgnoreCase(StringUtils.trim(httpEquiv));
    }

    private static boolean isSupported(String charset) {
        try {
            return Charset.isSupported(charset);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
