/*
 * Turns a source navigation XML into a diff navigation skeleton. It loads the file at naviPath and
 * walks every element depth-first. The walk removes "topicTotal" elements, adds an md5 of each
 * HTML page, encodes txt and url, resets the diff attributes to their "no same node" defaults,
 * strips attributes tied to the source, and records each parent's descendant count as diffNums.
 * The changed tree is then written to a path derived from docId, so the input file stays
 * untouched. The single instance comes from a holder class, and one HTML parser is shared.
 */
package com.huawei.support.icslite.business.libcompare.process.helper;

import com.huawei.support.icscbb.commonsearch.index.parser.html.HdxHtmlDocumentParser;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;
import com.huawei.support.icscbb.util.xml.dom.XmlDom4jUtils;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviPathHandle;
import com.huawei.support.icslite.business.libcompare.constant.LibCompareConstants;
import com.huawei.support.icslite.business.libcompare.util.LibCompareUtils;

import java.util.Iterator;
import java.util.Objects;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 创建差异文档导航
 */
public class CompareNaviHelper {
    private static final CommonLogger log = CommonLoggerFactory.getLogger(CompareNaviHelper.class);

    /**
     * Shared by all md5 calculations in the recursive walk.
     */
    private static final HdxHtmlDocumentParser HDX_HTML_DOCUMENT_PARSER = new HdxHtmlDocumentParser();

    /**
     * The JVM creates INSTANCE only when getInstance first loads this holder class, which gives
     * lazy, thread-safe creation without locking.
     */
    private static class CompareNaviHelperHolder {
        private final static CompareNaviHelper INSTANCE = new CompareNaviHelper();
    }

    private CompareNaviHelper() {
    }

    /**
     * 获取CompareNaviHelper实例
     *
     * @return CompareNaviHelper
     */
    public static CompareNaviHelper getInstance() {
        return CompareNaviHelper.CompareNaviHelperHolder.INSTANCE;
    }

    /**
     * 创建差异导航
     *
     * @param docId 文档id
     * @param docPath 文档路径
     * @param naviPath 导航路径
     */
    public void createCompareNavi(String docId, String docPath, String naviPath) {
        // Both paths are required: docPath is the root used to find the HTML files, and naviPath
        // is the XML to read. docId is not checked here.
        if (StringUtils.isAnyBlank(docPath, naviPath)) {
            CodeCCUtils.INSTANCE
                .errorLog(log, "CreateCompareNavi has blank, docPath is {0}, naviPath is {1}", docPath, naviPath);
            return;
        }
        // A null document means the file could not be loaded or parsed, so nothing is written.
        Document document = XmlDom4jUtils.getDocument(naviPath);
        if (document == null) {
            CodeCCUtils.INSTANCE.errorLog(log, "getDocument is null, naviPath is {0}", naviPath);
            return;
        }

        // 比较导航
        CodeCCUtils.INSTANCE.infoLog(log, "Start combine compare navi.xml");
        // The tree is changed in place before writing. The descendant count returned here is not
        // used.
        combineDocument(document.getRootElement(), docPath);
        CodeCCUtils.INSTANCE.infoLog(log, "End combine compare navi.xml");

        // 将比较后的导航写入文件
        String md5NaviPath = HdxNaviPathHandle.getInstance().getNewMd5XmlPath(docId);
        XmlDom4jUtils.writeXml(document, md5NaviPath);
    }

    /**
     * 组合文档
     *
     * @param rootElement 根元素
     * @param filePath 文件路径
     * @return 处理过的子孙节点数量
     */
    private int combineDocument(Element rootElement, String filePath) {
        int count = 0;
        // An explicit iterator lets it.remove() drop an element from the parent's content during
        // the loop without breaking the iteration.
        Iterator<Element> it = rootElement.elements().iterator();
        while (it.hasNext()) {
            Element element = it.next();
            if (StringUtils.equals(element.getName(), "topicTotal")) {
                // A removed topicTotal is neither counted nor visited.
                it.remove();
                continue;
            }
            // Without a url attribute this becomes "resources/null", which fails the extension
            // test, so no md5 is added.
            String relativePath = "resources/" + element.attributeValue("url");

            // 计算当前文档的md5
            if (StringUtils.endsWithAny(StringUtils.toRootLowerCase(relativePath), ".html", ".htm")) {
                element.addAttribute("md5", HDX_HTML_DOCUMENT_PARSER.getFileMd5(filePath, relativePath));
            }
            // 对txt和url属性编码
            LibCompareUtils.setEncodedAttribute(element, "txt");
            LibCompareUtils.setEncodedAttribute(element, "url");
            setDiffElement(element);

            // Recursion comes before diffNums is set, so childCount covers all processed
            // descendants, not just direct children.
            int childCount = combineDocument(element, filePath);
            // Leaf elements with no content get no diffNums attribute.
            if (element.hasContent()) {
                // 设置 diffNums
                element.addAttribute("diffNums", String.valueOf(childCount));
            }
            // Example: a node with two leaf children gets childCount 0+1 + 0+1 = 2, so its
            // diffNums is "2", and it adds 3 (its two children plus itself) to its parent's count.
            count += childCount + 1;
        }

        return count;
    }

    /**
     * 添加差异标识
     *
     * @param child 子元素
     */
    private void setDiffElement(Element child) {
        // Every node starts as unmatched, with empty target fields, and a later comparison is
        // expected to fill these in.
        child.addAttribute("diffSurface", String.valueOf(LibCompareConstants.NONE_SAME_NODE));
        child.addAttribute("targetUrl", "");
        child.addAttribute("targetTopicDocId", "");
        child.addAttribute("targetPosition", "");
        child.addAttribute("targetTxt", "");

        // The attributes tied to the source node and library are stripped from the diff
        // navigation.
        removeAttr(child, "docId");
        removeAttr(child, "baseLibId");
        removeAttr(child, "baseLibVersion");
        removeAttr(child, "libId");
        removeAttr(child, "libVersion");
        removeAttr(child, "id");
        removeAttr(child, "preName");
        removeAttr(child, "target");
        removeAttr(child, "pageNum");
        removeAttr(child, "isLargePage");
    }

    /**
     * 移除属性
     *
     * @param child 元素
     * @param attrName 属性名
     */
    private void removeAttr(Element child, String attrName) {
        // The attribute is looked up first so that names not present on the element are skipped.
        Attribute attribute = child.attribute(attrName);
        if (Objects.nonNull(attribute)) {
            child.remove(attribute);
        }
    }
}
