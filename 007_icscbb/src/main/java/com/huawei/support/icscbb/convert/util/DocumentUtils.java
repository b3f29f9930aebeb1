package com.huawei.support.icscbb.convert.util;

import com.huawei.support.icscbb.convert.constant.ConvertConstants;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Document operation util methods.
 *
 */
public class DocumentUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(DocumentUtils.class);

    private static final String LINK_LABEL_POINTER = "href";

    private static final String DIV_LABEL_NAME = "div";

    private static final String HREF_ICS_SEARCH_PREFIX_NAME = "icssearchname";

    private static final String HREF_CMD_QUERY_PREFIX_NAME = "cmdqueryname";

    private static final String H1_ELEMENT_LABEL_NAME = "h1";

    private static final String H2_ELEMENT_LABEL_NAME = "h2";

    private static final List<String> PDF_HEADING_TAG_LIST = Arrays.asList("h1", "h2", "h3", "h4", "h5", "h6");

    private static final int MAX_HEAD_LEVEL = 6;

    /**
     * Case-insensitive. It matches "on" plus letters, then "=", when that follows whitespace, a
     * quote, slash, digit, "=", ";", "," or "(". For example, " onload=" inside a tag matches.
     */
    private static final Pattern XSS_UNSATE_PATTERN =
            Pattern.compile("(?i)[\\s\\\"'`;\\/0-9=\\x0B\\x09\\x0C\\x3B\\x2C\\x28\\x3B]+on[a-zA-Z]+[\\s\\x0B\\x09\\x0C\\x3B\\x2C\\x28\\x3B]*?=");

    private DocumentUtils() {
    }

    /**
     * Deal with a labels: search/query links become spans, external resource links become custom hyperlinks.
     *
     * @param document your html document.
     */
    public static void dealWithA(Document document) {
        if (document == null) {
            return;
        }
        // Only anchors that carry an href are visited.
        Elements linkLabels = document.select("a[" + LINK_LABEL_POINTER + "]");
        if (CollectionUtils.isEmpty(linkLabels)) {
            return;
        }
        for (Element linkLabel : linkLabels) {
            // The href is read once before any change, so both checks see the original value. When
            // both match, the external-resource rename runs second and wins.
            String href = linkLabel.attr(LINK_LABEL_POINTER);
            if (Strings.CS.startsWithAny(href, HREF_ICS_SEARCH_PREFIX_NAME, HREF_CMD_QUERY_PREFIX_NAME)) {
                linkLabel.attr(LINK_LABEL_POINTER, "####");
                linkLabel.tagName("span");
            }
            if (isOuterResource(href)) {
                linkLabel.attr(LINK_LABEL_POINTER, "####");
                linkLabel.tagName("custom_hyperlink");
            }
        }
    }

    /**
     * Turn the br element before a span containing an image into a div.
     *
     * @param document your html document.
     */
    public static void dealWithSpanWithImg(Document document) {
        if (document == null) {
            return;
        }
        // "span img" matches images at any depth under a span, but only the image's direct parent
        // is checked for a preceding br.
        Elements imgLabels = document.select("span img");
        if (CollectionUtils.isEmpty(imgLabels)) {
            return;
        }
        for (Element imgLabel : imgLabels) {
            Element parentElement = imgLabel.parent();
            // previousSibling counts text nodes, so whitespace between the br and the parent stops
            // the conversion.
            if (parentElement == null || parentElement.previousSibling() == null ||
                    !(parentElement.previousSibling() instanceof Element)) {
                continue;
            }
            Element brElement = (Element) parentElement.previousSibling();
            if (Strings.CI.equals(brElement.tagName(), "br")) {
                brElement.tagName(DIV_LABEL_NAME);
            }
        }
    }

    private static boolean isOuterResource(String href) {
        return ConvertConstants.EXTERNAL_RESOURCES_SUFFIX_LIST.stream().anyMatch(suffix -> Strings.CS.contains(href, suffix));
    }

    /**
     * Normalize Html using default xhtml format output settings.
     *
     * @param document your html document.
     */
    public static void normalizeHtml(Document document) {
        if (document == null) {
            return;
        }
        // XML syntax writes void elements self-closed, and xhtml escape mode limits named entities
        // to those XML knows.
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
        document.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
    }

    /**
     * Remove Doctype declaration node.
     *
     * @param document your html document.
     */
    public static void removeDoctypeNode(Document document) {
        if (document == null) {
            return;
        }
        List<Node> nodes = document.childNodes();
        if (CollectionUtils.isEmpty(nodes)) {
            return;
        }
        // Only the first doctype is removed. The loop stops right after changing the list it
        // walks.
        for (Node node : nodes) {
            if (Strings.CS.equals(node.nodeName(), "#doctype")) {
                node.remove();
                break;
            }
        }
    }


    /**
     * Remove element with specific class name.
     *
     * @param document  your html document.
     * @param className target class name.
     */
    public static void removeElementByClass(Document document, String className) {
        if (document == null || StringUtils.isBlank(className)) {
            return;
        }
        Elements elementsByClass = document.getElementsByClass(className);
        if (CollectionUtils.isNotEmpty(elementsByClass)) {
            elementsByClass.remove();
        }
    }

    /**
     * Remove element with specific tag name.
     *
     * @param document your html document.
     * @param tagName  target tag name.
     */
    public static void removeElementByTag(Document document, String tagName) {
        if (document == null || StringUtils.isBlank(tagName)) {
            return;
        }
        Elements elementsByTag = document.select(tagName);
        if (CollectionUtils.isNotEmpty(elementsByTag)) {
            elementsByTag.remove();
        }
    }

    /**
     * Remove element with specific tag name and class name.
     *
     * @param document  your html document.
     * @param tagName   target tag name.
     * @param className target class name.
     */
    public static void removeElementByTag(Document document, String tagName, String className) {
        if (document == null || StringUtils.isBlank(tagName) || StringUtils.isBlank(className)) {
            return;
        }
        Elements elementsByTag = document.select(tagName + "." + className);
        if (CollectionUtils.isNotEmpty(elementsByTag)) {
            elementsByTag.remove();
        }
    }

    /**
     * Remove element with specific tag name and class name and doc title name.
     *
     * @param document     your html document.
     * @param tagName      target tag name.
     * @param className    target class name.
     * @param docTitleName maybe document title.
     */
    public static void removeElementByTag(Document document, String tagName, String className, String docTitleName) {
        if (document == null || StringUtils.isBlank(tagName)
                || StringUtils.isBlank(className) || StringUtils.isBlank(docTitleName)) {
            return;
        }
        Elements elementsByTag = document.select(tagName + "." + className);
        if (CollectionUtils.isEmpty(elementsByTag)) {
            return;
        }
        for (Element element : elementsByTag) {
            // The element's whole text must equal docTitleName exactly, case included.
            if (Strings.CS.equals(element.text(), docTitleName)) {
                element.remove();
            }
        }
    }


    /**
     * Remove all script tag.
     *
     * @param document your html document.
     */
    public static void removeScriptTag(Document document) {
        if (document == null) {
            return;
        }
        Elements scripts = document.getElementsByTag("script");
        if (CollectionUtils.isNotEmpty(scripts)) {
            scripts.remove();
        }
    }

    /**
     * Check whether the html string contains an inline event handler attribute.
     *
     * @param htmlStr html string.
     * @return true if the html string is unsafe.
     */
    public static boolean isUnsafeHtml(String htmlStr) {
        // The raw string is scanned, so text outside tags also counts.
        Matcher matcher = XSS_UNSATE_PATTERN.matcher(htmlStr);
        return matcher.find();
    }


    /**
     * Replace all heading tags with div.
     *
     * @param document Document jsoup object.
     */
    public static void replaceHeadingTags(Document document) {
        if (document == null) {
            return;
        }
        // All six levels become div, so the heading structure is flattened completely.
        for (String htag : PDF_HEADING_TAG_LIST) {
            Elements elementsByTag = document.getElementsByTag(htag);
            if (elementsByTag != null) {
                elementsByTag.tagName(DIV_LABEL_NAME);
            }
        }
    }

    /**
     * Replace tags whose text without whitespace equals the catalog text with div.
     *
     * @param document Document jsoup object
     * @param tagName  tag name
     * @param catalog  catalog text to match
     */
    public static void replaceHeadingTags(Document document, String tagName, String catalog) {
        if (document == null || StringUtils.isBlank(tagName) || StringUtils.isBlank(catalog)) {
            return;
        }
        Elements elementsByTag = document.select(tagName);
        if (CollectionUtils.isEmpty(elementsByTag)) {
            return;
        }
        for (Element element : elementsByTag) {
            String text = element.text();
            // Whitespace is stripped from the element text only, and case is ignored. "Table of
            // Contents" matches "tableofcontents" but not "table of contents".
            if (StringUtils.isNotEmpty(text) && Strings.CI.equals(text.replaceAll("[\\s]+", ""), catalog)) {
                element.tagName(DIV_LABEL_NAME);
            }
        }
    }

    /**
     * Convert Heading tags.
     *
     * @param document     document Document jsoup html document.
     * @param headingLevel int heading level.
     */
    public static void convertHeadingTags(Document document, int headingLevel) {
        if (document == null) {
            return;
        }
        // preHead[i] is 1 when tag h(i+1) occurs in the document, else 0.
        int[] preHead = new int[PDF_HEADING_TAG_LIST.size()];
        int index = 0;
        for (String htag : PDF_HEADING_TAG_LIST) {
            Elements elementsByTag = document.getElementsByTag(htag);
            if (CollectionUtils.isNotEmpty(elementsByTag) && elementsByTag.size() > 0) {
                preHead[index] = 1;
            } else {
                preHead[index] = 0;
            }
            index++;
        }

        // Each present level becomes headingLevel + 1 + its index, minus the missing levels above
        // it, capped at 6. For example, headingLevel 0 with only h2 and h4 gives preHead
        // [0,1,0,1,0,0]. Then h2 becomes 0+1+1-1 = 1 and h4 becomes 0+1+3-2 = 2.
        for (int i = PDF_HEADING_TAG_LIST.size() - 1; i > -1; i--) {
            String htag = PDF_HEADING_TAG_LIST.get(i);
            Elements elementsByTag = document.getElementsByTag(htag);
            if (elementsByTag == null || elementsByTag.size() == 0) {
                continue;
            }
            int preNotHeadCount = getPreNotHeadCount(preHead, i);
            int currentLevel = headingLevel + 1 + i - preNotHeadCount;
            // Support heading levels up to level 6
            int finalLevel = currentLevel > MAX_HEAD_LEVEL ? MAX_HEAD_LEVEL : currentLevel;
            // The temporary "hh" prefix keeps renamed elements out of later getElementsByTag("hN")
            // lookups, so no element is renumbered twice.
            elementsByTag.tagName("hh" + finalLevel);
        }


        // This pass strips the temporary prefix, so "hh2" becomes "h2".
        for (int i = 0; i < PDF_HEADING_TAG_LIST.size(); i++) {
            String htag = PDF_HEADING_TAG_LIST.get(i);
            Elements elementsByTag = document.getElementsByTag("h" + htag);
            if (elementsByTag == null || elementsByTag.size() == 0) {
                continue;
            }
            elementsByTag.tagName(htag);
        }
    }

    /**
     * Get PreNotHeadCount.
     *
     * @param preHead preHead
     * @param index   index
     * @return PreNotHeadCount
     */
    public static int getPreNotHeadCount(int[] preHead, int index) {
        int count = 0;
        // An index past the array length gives 0. Otherwise the result counts the zero entries
        // before index.
        if (index + 1 > preHead.length) {
            return count;
        }
        for (int i = 0; i < index; i++) {
            if (preHead[i] == 0) {
                count++;
            }
        }
        return count;
    }


    /**
     * convert h1 to h2
     *
     * @param document document
     */
    public static void replaceH1Tags(Document document) {
        if (document == null) {
            return;
        }
        // Existing h2 elements are untouched, so former h1 and h2 end up at the same level.
        Elements elementsByTag = document.getElementsByTag(H1_ELEMENT_LABEL_NAME);
        if (elementsByTag != null) {
            elementsByTag.tagName(H2_ELEMENT_LABEL_NAME);
        }
    }

    /**
     * move css content to html head header
     *
     * @param document   document
     * @param cssContent content
     */
    public static void copyOutCssToHtml(Document document, String cssContent) {
        if (document == null || StringUtils.isBlank(cssContent)) {
            return;
        }
        Elements headElements = document.getElementsByTag("head");
        if (CollectionUtils.isNotEmpty(headElements)) {
            // Only the first head gets the style, appended after its existing children. With no
            // head, nothing is added.
            Element styleElement = headElements.get(0).appendElement("style");
            styleElement.attr("type", "text/css");
            styleElement.appendText(cssContent);
        }
    }

    /**
     * Get relative url.
     *
     * @param topicUrl        the topic file url
     * @param imgRelativePath the image file name with relative path
     * @return the absolute url to image
     */
    public static String getRelativeUrl(String topicUrl, String imgRelativePath) {
        // Blank input gives an empty string.
        if (StringUtils.isAnyBlank(topicUrl, imgRelativePath)) {
            return "";
        }
        String normalTopicUrl = "http://" + topicUrl.replace("\\", "/");
        String relativeUrl = StringUtils.EMPTY;
        try {
            final URI topicPathUri = new URI(normalTopicUrl);
            // Get the absolute url of the image.
            final URI resolvedUri = topicPathUri.resolve(imgRelativePath);
            relativeUrl = resolvedUri.toString();
            // In order to delete the "http://" from the path, some modification be made.
            relativeUrl = relativeUrl.replaceFirst("http://", "");
        } catch (Exception e) {
            // Any failure, such as a path that URI rejects, is logged and returns an empty string.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Get image relative path failed.", e);
        }
        return relativeUrl;
    }
}
