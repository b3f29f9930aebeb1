/*
 * HTML parser for HDX topics: plain extraction and large-page splitting come from the abstract
 * parent, while this class takes the title from the page and adds a summary field to the metadata.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.html;

import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * HTML文档解析帮助类
 */
public class HdxHtmlDocumentParser extends AbstractHtmlDocumentParser implements DocumentParser {
    private static final String TAG_ATTR_NAME_CONTENT = "content";

    private static final String TAG_ATTR_NAME_NAME = "name";

    @Override
    public String getFileMd5(String libPath, String topicPath) {
        // Delegates to the parent's MD5 of the body text.
        return super.getFileMd5(libPath, topicPath);
    }

    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        return extractField(libPath, topicPath, title);
    }

    /**
     * Forwards to the parent's split, so callers get the chapter documents followed by the page
     * document.
     */
    public List<List<Field>> extractLargePageContent(String libPath, String relativePath,
                                                     String topicPath, String topicType) {
        return extractHdxLargePageContent(libPath, relativePath, topicPath, topicType);
    }

    @Override
    protected Field getTitleField(String title, String topicPath, Document doc) {
        // The title argument is ignored: the page's title element wins, and a blank one falls back
        // to IndexUtils.getFileNameNotSuffix of the path.
        String hdxTitle = StringUtils.defaultIfBlank(doc.title(), IndexUtils.getFileNameNotSuffix(topicPath));
        return IndexUtils.getField("t_title", hdxTitle, Field.Store.YES, TextField.class.getSimpleName());
    }

    @Override
    protected List<Field> getTopicMeta(Document document) {
        List<Field> fieldList = new ArrayList<>();
        // The parent calls getTopicMeta on both extract paths, so the summary is added on each; in
        // the large-page case it is shared by every split document too.
        fieldList.addAll(super.getTopicMeta(document));
        fieldList.add(getSummary(document));
        return fieldList;
    }

    /**
     * 获取摘要
     * 摘要作为一般的text处理
     *
     * @param element 需要处理的文档元素
     * @return summary
     */
    private Field getSummary(Element element) {
        // Uses the content of the first element whose name is description; with none, the summary
        // field still exists with an empty value.
        Elements summaryElements = element.getElementsByAttributeValue(TAG_ATTR_NAME_NAME, "description");
        String summary = "";
        if (CollectionUtils.isNotEmpty(summaryElements)) {
            summary = summaryElements.get(0).attr(TAG_ATTR_NAME_CONTENT);
        }
        return IndexUtils.getField("summary", summary, Field.Store.YES, TextField.class.getSimpleName());
    }

}
