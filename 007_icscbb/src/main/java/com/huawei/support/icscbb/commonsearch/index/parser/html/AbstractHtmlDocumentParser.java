/*
 * Turns an HTML topic file into lists of Lucene fields for indexing. extractField reads a topic
 * once: it first looks for a declared charset in the first bytes, then parses and adds title,
 * cleaned body text and metadata fields. extractHdxLargePageContent splits a large page along its
 * table of contents into one field list per chapter anchor, plus one for the page itself, all
 * sharing the page's metadata fields. Subclasses supply the title field and may extend
 * getTopicMeta, which both paths call, so such an override affects every document. getFileMd5
 * hashes the body text independently.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.html;

import com.huawei.support.icscbb.commonsearch.index.parser.hdxmeta.factory.HdxMetaContext;
import com.huawei.support.icscbb.commonsearch.index.parser.util.DocumentParserUtils;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.jsoup.Jsoup;
import org.jsoup.internal.ControllableInputStream;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.springframework.util.DigestUtils;

/**
 * HTML文档解析器抽象
 *
 */
public abstract class AbstractHtmlDocumentParser {

    /**
     * buffer for charset cache
     */
    public static final int BUFFER_SIZE = 32 * 1024;

    /**
     * 为了使用完整charset元素，可以适当变化buffer最大值
     */
    public static final int BUFFER_MAX = 5 * 1024 - 1;

    /**
     * MAX_SIZE as a 0-arg, reads to end of stream
     */
    public static final int MAX_SIZE = 0;

    /**
     * Commons logger
     */
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(AbstractHtmlDocumentParser.class);

    /**
     * 不需要的特殊标签
     */
    private static final List<String> REDUNDANT_ELEMENT_ATTR_LIST
        = Collections.unmodifiableList(Arrays.asList(
        "ulchildlink",
        "reltasks",
        "relref",
        "relconcepts",
        "relinfo",
        "hwcopyright",
        "footerNavBar clearfix"));

    /**
     * 解析文件路径
     *
     * @param title     标题
     * @param libPath   lib根路径
     * @param topicPath html文件路径
     * @return 解析得到的lucene字段对象
     */
    protected List<Field> extractField(String libPath, String topicPath, String title) {
        // Filled in order title, content, metadata; an IOException is logged and the list is
        // returned as it stands, empty when opening or parsing fails.
        List<Field> textFields = new ArrayList<>();
        // The wrapper buffers up to BUFFER_SIZE bytes so mark and reset work on the source stream;
        // MAX_SIZE 0 puts no limit on the total read.
        try (
            InputStream originInputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath);
            InputStream is = ControllableInputStream.wrap(originInputStream, BUFFER_SIZE, MAX_SIZE)) {
            // 采用mark和reset方法获取未在Jsoup库释放前的InputStream内容，以得到charsetName
            String charsetName = null;
            try {
                // The mark limit BUFFER_SIZE exceeds the BUFFER_MAX bytes read next, so reset
                // rewinds to the first byte and the full parse below still sees the whole file.
                is.mark(BUFFER_SIZE);
                ByteBuffer firstBytes = ControllableInputStream.readToByteBuffer(is, BUFFER_MAX);
                is.reset();
                // This throwaway parse of the first bytes serves only to find a declared charset.
                Document doc = Parser.htmlParser().parseInput(new String(firstBytes.array()), topicPath);
                charsetName = DocumentParserUtils.getHtmlCharsetByInputStream(doc);
            } catch (Exception e) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Html parse charsetName occurred io error.", e);
            }
            Document doc = Jsoup.parse(is, charsetName, topicPath);

            // 标题
            textFields.add(getTitleField(title, topicPath, doc));
            // 正文
            textFields.add(getContentField(doc));
            // meta信息
            textFields.addAll(getTopicMeta(doc));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Html parse occurred io error.", e);
        }
        return textFields;
    }

    /**
     * HDX大页面解析逻辑
     *
     * @param libPath      lib路径
     * @param relativePath html文件路径
     * @param topicPath    主题导航路径
     * @param topicType    主题类型 1为大页 2为小页
     * @return 主题文档拆分的解析字段
     */
    protected List<List<Field>> extractHdxLargePageContent(String libPath,
                                                           String relativePath,
                                                           String topicPath,
                                                           String topicType) {
        List<List<Field>> multiDoc = new ArrayList<>();
        try (InputStream originInputStream = DocumentParserUtils.getTopicInputStream(libPath, relativePath)) {
            Document doc = Jsoup.parse(originInputStream, null, relativePath);
            // Metadata is read before getMultiDoc and the removals below change the tree; the same
            // Field instances are later added to every split document and to the main one.
            List<Field> topicMetas = getTopicMeta(doc);
            // getMultiDoc also detaches the table of contents from doc, so the main document's
            // content no longer holds the catalog links.
            multiDoc.addAll(getMultiDoc(doc, topicPath, topicMetas));
            // 去除covertable标签的重复主题内容
            removeNodeByAttr(doc, "covertable2017");
            removeNodeByAttr(doc, "covertable");
            List<Field> mainDocIndexFields = new ArrayList<>();
            // 标题
            mainDocIndexFields.add(getTitleField("", topicPath, doc));
            // 正文
            mainDocIndexFields.add(getContentField(doc));
            // meta信息
            mainDocIndexFields.addAll(topicMetas);
            // 导航路径
            mainDocIndexFields.add(IndexUtils.getField("navipath",
                topicPath,
                Field.Store.YES,
                TextField.class.getSimpleName()));
            mainDocIndexFields.add(IndexUtils.getField("topictype",
                topicType,
                Field.Store.YES, TextField.class.getSimpleName()));
            multiDoc.add(mainDocIndexFields);
            return multiDoc;
        } catch (IOException e) {
            // Any split documents already built are discarded along with the page.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Html parse occurred io error.", e);
            return Collections.emptyList();
        }
    }

    /**
     * Builds one field list per catalog link whose href points to an element id in doc; links
     * without a matching element are logged and skipped. Returns empty when there is no h1 with
     * class tocheading, the heading has no parent, or the catalog holds no p > a links.
     */
    private List<List<Field>> getMultiDoc(Document doc, String firstNaviPath, List<Field> fieldList) {
        // 通过tocheading标题定位大页拆分文档的目录
        Element tocHeadElement = doc.selectFirst("h1[class=tocheading]");
        if (Objects.isNull(tocHeadElement)) {
            return Collections.emptyList();
        }
        Element catalogParentEle = tocHeadElement.parent();
        if (Objects.isNull(catalogParentEle)) {
            return Collections.emptyList();
        }
        // Detaching the catalog container keeps its link texts out of the main page content, while
        // its links can still be selected from the detached element.
        catalogParentEle.remove();
        Elements elements = catalogParentEle.select("p > a");
        if (CollectionUtils.isEmpty(elements)) {
            return Collections.emptyList();
        }
        List<List<Field>> docs = new ArrayList<>();
        for (Element element : elements) {
            String anchorHref = element.attr("href");
            Element secondNaviNode = doc.getElementById(getAnchor(anchorHref));
            if (Objects.isNull(secondNaviNode)) {
                CodeCCUtils.INSTANCE.warnLog(LOGGER, "[index] not find content of anchor-{0}",
                    new Object[]{anchorHref});
                continue;
            }
            String secondTitle = getMultiDocTitle(secondNaviNode);
            String secondTopicContent = "";
            // Only the first div.topicbody under the anchored element supplies text; without one
            // the split document gets empty content.
            Element bodyElement = secondNaviNode.selectFirst("div[class=topicbody]");
            if (ObjectUtils.isNotEmpty(bodyElement)) {
                secondTopicContent = bodyElement.text();
            }
            List<Field> fields = new ArrayList<>();
            fields.add(IndexUtils.getField("t_title",
                secondTitle,
                Field.Store.YES,
                TextField.class.getSimpleName()));
            fields.add(IndexUtils.getField("t_content",
                secondTopicContent,
                Field.Store.YES,
                TextField.class.getSimpleName()));
            fields.add(IndexUtils.getField("anchorPoints",
                getAnchor(anchorHref),
                Field.Store.YES, TextField.class.getSimpleName()));
            // For example firstNaviPath Guide and a catalog path Install>Deploy give
            // Guide>Install>Deploy.
            fields.add(IndexUtils.getField("navipath",
                firstNaviPath + ">" + getTopicPath(element),
                Field.Store.YES, TextField.class.getSimpleName()));
            // 拆分文档的主题类型为2
            fields.add(IndexUtils.getField("topictype", "2",
                Field.Store.YES, TextField.class.getSimpleName()));
            fields.addAll(fieldList);
            docs.add(fields);
        }
        return docs;
    }

    /**
     * 获取拆分文档标题，优先取searchtitle标签，否则取topictitle开头的子节点
     *
     * @param secondNaviNode 拆分文档节点
     * @return 拆分文档标题
     */
    private String getMultiDocTitle(Element secondNaviNode) {
        String secondTitle = "";
        // The span must be a direct child; otherwise the first direct child whose class starts
        // with topictitle, ignoring case, such as topictitle2, gives the title, and with neither
        // it stays empty.
        Element searchTitleElement = secondNaviNode.selectFirst(">span[class=searchtitle]");
        if (ObjectUtils.isEmpty(searchTitleElement)) {
            Elements nodeChildren = secondNaviNode.children();
            Optional<Element> topicTitleOpt = nodeChildren.stream()
                .filter((Element item) -> Strings.CI.startsWith(item.attr("class"), "topictitle"))
                .findFirst();
            if (topicTitleOpt.isPresent()) {
                secondTitle = topicTitleOpt.get().text();
            }
        } else {
            secondTitle = searchTitleElement.text();
        }
        return secondTitle;
    }

    /**
     * 根据目录，填充folderName
     *
     * @param element 目录的锚点链接
     * @return 填充的folderName
     */
    private String getTopicPath(Element element) {
        // Starts from the link's catalog entry and walks back through earlier siblings, skipping
        // entries at the same or a deeper level and prepending each shallower one, until level 1
        // is reached or the siblings run out. Example: entries tocentry1 Install, tocentry2
        // Prepare, tocentry3 Check, tocentry2 Deploy, tocentry3 Run; for Run it prepends Deploy
        // (2), skips Check and Prepare, prepends Install (1) and returns Install>Deploy>Run.
        Element currentElement = element.parent();
        if (Objects.isNull(currentElement)) {
            return "";
        }
        // An entry at level 0 never ends the loop early, since every earlier sibling has a level
        // of at least 0 and is skipped, so only its own text is returned.
        int currentNo = getChapterNo(currentElement);
        StringBuilder topicPath = new StringBuilder(currentElement.text());
        while (currentNo != 1) {
            currentElement = currentElement.previousElementSibling();
            // 当兄弟节点都没找到更高层级的目录时，则直接返回。
            if (Objects.isNull(currentElement)) {
                break;
            }
            int previousChapterNo = getChapterNo(currentElement);
            // 当前节点层级比同级别节点更高，就跳过，否则跳到上一级，
            // 例如当前节点是1.1.1， 跳过1.1.2， 跳到1.2.x,然后获取自己所有父节点
            // 直到当前节点是1， 就获取完毕
            if (previousChapterNo >= currentNo) {
                continue;
            }
            topicPath.insert(0, currentElement.text() + ">");
            currentNo = previousChapterNo;
        }
        return topicPath.toString();
    }

    /**
     * 获取目录的层级
     *
     * @param element 目录章节element
     * @return 主题的层级
     */
    private int getChapterNo(Element element) {
        String aClass = element.attr("class");
        // Takes everything after the first eight characters, the length of tocentry, without
        // checking that prefix: tocentry12 gives 12, while tocentry alone or tocentryA gives 0.
        String currentChapterNo = StringUtils.substring(aClass, "tocentry".length());
        return StringUtils.isNumeric(currentChapterNo) ? Integer.parseInt(currentChapterNo) : 0;
    }

    /**
     * 获取锚点
     *
     * @param anchor href中包含的锚点信息
     * @return 锚点信息
     */
    private String getAnchor(String anchor) {
        // #sec1 becomes sec1; any other value, such as page.html#sec1, is returned unchanged and
        // looked up as a whole id.
        if (Strings.CS.startsWith(anchor, "#")) {
            return StringUtils.substring(anchor, 1);
        }
        return anchor;
    }

    /**
     * 获取文档的MD5编码
     *
     * @param libPath   lib根路径
     * @param topicPath html文件路径
     * @return 正文文本的MD5值
     */
    protected String getFileMd5(String libPath, String topicPath) {
        // Hashes only the body's visible text as UTF-8, so changes to markup alone keep the same
        // MD5 hex; an IOException yields an empty string.
        try (InputStream is = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            Document doc = Jsoup.parse(is, null, topicPath);
            String text = doc.body().text();
            return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[md5]Html parse occurred io error.", e);
            return "";
        }
    }

    /**
     * 获取元数据
     *
     * @param doc 文档内容
     * @return 元数据
     */
    protected List<Field> getTopicMeta(Document doc) {
        // Keywords come first, then the meta-element fields; HdxHtmlDocumentParser overrides this
        // to append a summary field.
        List<Field> fieldList = new ArrayList<>();
        // 关键字
        Field keywordsField = getKeywordsField(doc);
        if (Objects.nonNull(keywordsField)) {
            fieldList.add(keywordsField);
        }
        // 获取默认的META信息
        fieldList.addAll(getDefaultDocMeta(doc));
        return fieldList;
    }

    /**
     * 获取正文
     *
     * @param element document元素
     * @return 文档正文
     */
    private Field getContentField(Document element) {
        // cleanTag removes nodes from the body itself, so doc stays altered for everything that
        // reads it afterwards.
        Element body = element.body();
        // 去除脏数据
        cleanTag(body);
        String elementText = IndexUtils.getElementText(body);
        // 去除首尾空白
        return IndexUtils.getField("t_content",
            StringUtils.defaultIfBlank(StringUtils.trim(elementText), ""), Field.Store.YES,
            TextField.class.getSimpleName());
    }

    /**
     * 获取关键字
     *
     * @param element document元素
     * @return 关键字信息
     */
    private Field getKeywordsField(Element element) {
        // Matches any element, not only meta, whose name attribute is keywords; returns null only
        // when there is none, so blank contents still give a field with an empty value.
        Elements elements = element.getElementsByAttributeValue("name", "keywords");
        if (CollectionUtils.isEmpty(elements)) {
            return null;
        }
        // 去重
        Set<String> keywords = new HashSet<>();
        for (Element node : elements) {
            String value = StringUtils.trim(node.attr("content"));
            if (StringUtils.isBlank(value)) {
                continue;
            }
            // Full-width commas become ASCII commas before splitting, and pieces are not trimmed:
            // content a，b,a yields the set {a, b}, while a, b keeps a leading space on the second
            // piece, so it differs from b.
            String[] arr = Strings.CS.replace(value, "，", ",").split(",");
            keywords.addAll(Arrays.stream(arr).collect(Collectors.toSet()));
        }
        // 去重后将set转化为String
        String mergeKeywords = String.join(", ", keywords);
        return IndexUtils.getField("tp_keywords", mergeKeywords, Field.Store.YES,
            TextField.class.getSimpleName());
    }

    private List<Field> getDefaultDocMeta(Document element) {
        List<Field> textFields = new ArrayList<>();
        Elements metas = element.getElementsByTag("meta");
        if (CollectionUtils.isEmpty(metas)) {
            return textFields;
        }
        // A fresh HdxMetaContext per document receives each meta element in document order
        // together with the same list, so handling of a later element can see or drop fields added
        // for earlier ones.
        HdxMetaContext hdxMetaContext = new HdxMetaContext();
        metas.forEach(data -> hdxMetaContext.process(data, textFields));
        return textFields;
    }

    /**
     * 清除特定脏数据
     *
     * @param tagNode 需要清除脏数据的document元素
     */
    private void cleanTag(Element tagNode) {
        // A document without a body is left as it is.
        if (tagNode == null) {
            return;
        }
        // Matching is on the whole class attribute value, so an element carrying an extra class
        // beside a listed value is not removed.
        REDUNDANT_ELEMENT_ATTR_LIST.forEach(attrValue -> removeNodeByAttr(tagNode, attrValue));
    }

    private void removeNodeByAttr(Element element, String attrValue) {
        Elements elements = element.getElementsByAttributeValue("class", attrValue);
        // Each match is detached together with its subtree.
        elements.forEach(Node::remove);
    }

    /**
     * 获取文档标题
     *
     * @param title 文档标题
     * @param path  文档路径
     * @param doc   对应该标题文档的document元素
     * @return 文档标题信息
     */
    protected abstract Field getTitleField(String title, String path, Document doc);
}
