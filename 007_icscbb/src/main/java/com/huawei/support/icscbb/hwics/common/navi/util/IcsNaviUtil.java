/*
 * Static helpers for navigation parsing: reading SAX attributes, filling NaviCommonConstants path
 * templates, computing page bounds, and fingerprinting HTML topics read from a library through
 * ZipFilePool and parsed by Jsoup. getFileMd5 hashes a topic's body text and its link targets.
 * getAttachmentMd5Map hashes each relative attachment link and image, reuses the hashes in a
 * caller's cache, and joins all hashes in document order.
 */
package com.huawei.support.icscbb.hwics.common.navi.util;

import com.huawei.support.icscbb.hwics.common.navi.constant.NaviCommonConstants;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicDo;
import com.huawei.support.icscbb.hwics.common.navi.dto.IcsTopicPageDto;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.pool.ZipFilePool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.util.CollectionUtils;
import org.springframework.util.DigestUtils;
import org.xml.sax.Attributes;

/**
 * navi工具方法  <br>
 * ICS导航工具方法  <br>
 */
public class IcsNaviUtil {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(IcsNaviUtil.class);

    /**
     * Matched case-insensitively as substrings anywhere in the URL, not only as its suffix; for
     * example "docs/a.TXT" matches through "txt".
     */
    private static final List<String> attachmentExtensions = Arrays.asList("zip", "rar", "doc", "docx", "docm", "ppt",
            "pptx", "pptm", "pdf", "xls", "xlsx", "xlsm", "xlsb", "mid", "ram", "aiff", "mov", "mpeg", "mpg", "wmv",
            "qt", "avi", "jpg", "png", "mp4", "txt", "csv", "gif");

    /**
     * 获取Attributes特定字段
     *
     * @param attributes
     * @param attrName
     * @return
     */
    public static String getAttributeValue(Attributes attributes, String attrName) {
        String value = attributes.getValue(attrName);
        if (value != null) {
            value = value.trim();
        }
        return value;
    }

    /**
     * Fills NAVI_PATH_PRE with the storage path first and the docId second.
     */
    public static String getDocDirPath(String docId, String storagePath) {
        return String.format(Locale.ENGLISH, NaviCommonConstants.NAVI_PATH_PRE, storagePath, docId);
    }

    /**
     * A blank main ID, or one equal to docId, selects the book's own template (storage, docId,
     * pid). Any other value selects the relation template, which places the main ID before docId.
     */
    public static String getPidXmlPath(String maindDocId, String docId, String pidId, String storagePath) {
        if (StringUtils.isBlank(maindDocId) || Strings.CS.equals(maindDocId, docId)) {
            return String.format(Locale.ENGLISH, NaviCommonConstants.NEW_NAVIXML_PATH, storagePath, docId, pidId);
        } else {
            return String.format(Locale.ENGLISH, NaviCommonConstants.NEW_NAVIXML_RELATION_PATH, storagePath, maindDocId
                    , docId, pidId);
        }
    }

    public static String getTmpPidXmlPath(String docId, String pidId, String storagePath) {
        return String.format(Locale.ENGLISH, NaviCommonConstants.TMP_NAVI_XML_RELATION_PATH, storagePath, docId,
                pidId);
    }

    /**
     * 获取分页参数
     *
     * @param pageNo
     * @param pageSize
     * @param topicsCount
     * @return
     */
    public static IcsTopicPageDto getPage(Integer pageNo, Integer pageSize, int topicsCount) {
        // Returns null for pageNo below 1, a pageSize of 0 or less, no topics, or a page past the
        // last one. Null Integer arguments throw on unboxing. Example: 25 topics with size 10 give
        // 3 pages; page 3 starts at index 20, and page 4 returns null.
        IcsTopicPageDto pageDto = null;
        if (pageNo >= 1 && pageSize > 0 && topicsCount > 0) {
            pageDto = new IcsTopicPageDto();
            pageDto.setPageNo(pageNo);
            pageDto.setPageSize(pageSize);
            pageDto.setTotalCount(topicsCount);
            int totalPageCount;
            // Ceiling division: a partial last page counts as a whole page.
            if (topicsCount % pageSize == 0) {
                totalPageCount = topicsCount / pageSize;
            } else {
                totalPageCount = topicsCount / pageSize + 1;
            }
            if (pageNo > totalPageCount) {
                return null;
            }
            pageDto.setTotalPageCount(totalPageCount);
            int index = (pageNo - 1) * pageSize;
            pageDto.setIndex(index);
        }
        return pageDto;
    }

    /**
     * 获取目录扩展对象
     *
     * @param attributes
     * @return
     */
    public static IcsTopicDo getIcsTopicDo(Attributes attributes) {
        // Unlike getAttributeValue, these values are not trimmed, and absent attributes stay null.
        IcsTopicDo icsTopicDo = new IcsTopicDo();
        icsTopicDo.setDocId(attributes.getValue("docId"));
        icsTopicDo.setTopicId(attributes.getValue("id"));
        icsTopicDo.setName(attributes.getValue("txt"));
        icsTopicDo.setTopicUrl(attributes.getValue("url"));
        icsTopicDo.setPosition(attributes.getValue("position"));
        return icsTopicDo;
    }

    /**
     * 获取文件MD5
     *
     * @param libPath   图书根目录
     * @param topicPath 文件相对于图书的路径
     * @return
     */
    public static Map<String, String> getFileMd5(String libPath, String topicPath) {
        // Non-HTML paths give an empty map. contentMd5 is the hash of the body's visible text in
        // UTF-8, and hrefMd5 is the hash of the link targets. An IO error is logged and yields an
        // empty map.
        Map<String, String> md5Map = new HashMap<>();
        if (!isHtmlFile(topicPath)) {
            return md5Map;
        }
        try (InputStream topicInputStream = ZipFilePool.getInputStream(libPath, topicPath)) {
            // A null charset lets Jsoup detect the encoding from the content.
            Document topicDocument = Jsoup.parse(topicInputStream, null, topicPath);
            if (Objects.isNull(topicDocument)) {
                return md5Map;
            }
            String text = topicDocument.body().text();
            String md5 = DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
            md5Map.put("contentMd5", md5);

            // 解析href
            String hrefMd5 = getHrefMd5(topicDocument.body().select("a"));
            md5Map.put("hrefMd5", hrefMd5);
        } catch (IOException e) {
            logError(libPath, topicPath, e);
        }
        return md5Map;
    }

    /**
     * An empty link list gives an empty string with no hashing. Otherwise non-fragment hrefs lose
     * their query and fragment and are joined with "||". Example: "a.html?x=1#t", "#top" and
     * "b.html" hash "a.html||b.html". If no href survives the filters, the text "null" is hashed.
     */
    private static String getHrefMd5(Elements aElement) {
        if (CollectionUtils.isEmpty(aElement)) {
            return StringUtils.EMPTY;
        }
        StringJoiner hrefJoiner = new StringJoiner("||");
        hrefJoiner.setEmptyValue("null");
        aElement.stream().map(p -> p.attr("href")).filter(IcsNaviUtil::isValidHref)
                .map(p->(StringUtils.split(p, "?")[0]))
                .map(p->(StringUtils.split(p, "#")[0]))
                .filter(StringUtils::isNotBlank).forEach(hrefJoiner::add);
        return DigestUtils.md5DigestAsHex(hrefJoiner.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 获取附件MD5
     *
     * @param libPath     图书根目录
     * @param topicPath   文件相对于图书的路径
     * @param md5MapCache md5MapCache
     * @return
     */
    public static Map<String, String> getAttachmentMd5Map(String libPath, String topicPath,
                                                          Map<String, String> md5MapCache) {
        // Returns each referenced path mapped to its hash, plus "sortMd5String" with all hashes
        // joined by "||". A non-HTML path gives an empty map without that key. The cache is read
        // here but never filled.
        Map<String, String> md5Map = new HashMap<>();
        if (!isHtmlFile(topicPath)) {
            return md5Map;
        }
        StringJoiner md5Joiner = new StringJoiner("||");
        // With no attachments, sortMd5String is an empty string.
        md5Joiner.setEmptyValue("");
        try (InputStream topicInputStream = ZipFilePool.getInputStream(libPath, topicPath)) {
            Document topicDocument = Jsoup.parse(topicInputStream, null, topicPath);
            if (Objects.isNull(topicDocument)) {
                return md5Map;
            }
            // Links are processed before images, so sortMd5String lists every link hash first and
            // then every image hash.
            processHrefElements(topicDocument.body(), libPath, md5MapCache, md5Map, md5Joiner);
            processImgElements(topicDocument.body(), libPath, md5MapCache, md5Map, md5Joiner);
        } catch (IOException e) {
            logError(libPath, topicPath, e);
        }
        md5Map.put("sortMd5String", md5Joiner.toString());
        return md5Map;
    }

    /**
     * 处理a标签href中引用的附件
     * @param body document中的body
     * @param libPath libPath
     * @param md5MapCache md5MapCache
     * @param md5Map md5Map
     * @param md5Joiner md5Joiner
     */
    private static void processHrefElements(Element body, String libPath, Map<String, String> md5MapCache,
                                            Map<String, String> md5Map, StringJoiner md5Joiner) {
        // Only hrefs that pass isValidAttachmentHref are kept, with query and fragment removed.
        // The library entry is "resources/" plus the href. A duplicate href overwrites the same
        // map key but adds its hash to the joiner again.
        Elements elements = body.select("a");
        if (CollectionUtils.isEmpty(elements)) {
            return;
        }
        elements.stream().map(p -> p.attr("href")).filter(IcsNaviUtil::isValidAttachmentHref)
                .map(p->(StringUtils.split(p, "?")[0]))
                .map(p-> (StringUtils.split(p, "#")[0]))
                .filter(StringUtils::isNotBlank).forEach(
                        href -> {
                            String md5 = getOrCalculateMd5(libPath, "resources/" + href,
                                    md5MapCache);
                            md5Map.put(href, md5);
                            md5Joiner.add(md5);
                        }
                );
    }

    private static void processImgElements(Element body, String libPath, Map<String,
            String> md5MapCache, Map<String, String> md5Map, StringJoiner md5Joiner) {
        // Images need only a relative src, with no extension check. The src is not stripped of
        // query or fragment before lookup.
        Elements elements = body.select("img");
        if (CollectionUtils.isEmpty(elements)) {
            return;
        }
        elements.stream().map(p -> p.attr("src")).filter(IcsNaviUtil::isRelativeUrl).forEach(src -> {
            String md5 = getOrCalculateMd5(libPath, "resources/" + src, md5MapCache);
            md5Map.put(src, md5);
            md5Joiner.add(md5);
        });
    }

    /**
     * The cache is keyed by the full "resources/"-prefixed path; a present key is returned as
     * stored, even when its value is null.
     */
    private static String getOrCalculateMd5(String libPath, String path, Map<String, String> md5MapCache) {
        return md5MapCache.containsKey(path)
                ? md5MapCache.get(path) : calculateAttachmentMd5(libPath, path);
    }


    /**
     * Parses the attachment with Jsoup and hashes the serialized document, not the raw bytes. An
     * IO error is logged and yields an empty string.
     */
    private static String calculateAttachmentMd5(String libPath, String topicPath) {
        try (InputStream topicInputStream = ZipFilePool.getInputStream(libPath, topicPath)) {
            Document topicDocument = Jsoup.parse(topicInputStream, null, topicPath);
            return DigestUtils.md5DigestAsHex(topicDocument.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logError(libPath, topicPath, e);
        }
        return "";
    }

    private static void logError(String libPath, String topicPath, IOException e) {
        CodeCCUtils.INSTANCE.errorLog(LOGGER, String.format(Locale.ENGLISH, "Failed to parse the file under the " +
                        "path of %s/%s", libPath, topicPath), e);
    }

    private static boolean isValidAttachmentHref(String href) {
        // Requires a non-blank href that is not a pure fragment, is relative, and contains one of
        // the attachment extensions.
        return isValidHref(href) && isRelativeUrl(href) && isValidFormat(href);
    }

    private static boolean isValidHref(String href) {
        return !StringUtils.isBlank(href) && !Strings.CS.startsWith(href, "#");
    }

    /**
     * 检查文件的后缀
     *
     * @param url URL
     * @return
     */
    private static boolean isValidFormat(String url) {
        return attachmentExtensions.stream().anyMatch(ext -> Strings.CI.contains(url, ext));
    }

    /**
     * 判断是否为相对路径
     *
     * @param url URL
     * @return
     */
    private static boolean isRelativeUrl(String url) {
        return !StringUtils.isBlank(url) && !url.startsWith("http://") && !url.startsWith("https://") &&
                !url.startsWith("//");
    }

    /**
     * 检查文件的后缀
     *
     * @param path
     * @return
     */
    private static boolean isHtmlFile(String path) {
        // The path is lower-cased first, so "A.HTM" passes; a null path becomes null and fails the
        // check.
        return Strings.CS.endsWithAny(StringUtils.toRootLowerCase(path), new String[]{".html", ".htm"});
    }
}
