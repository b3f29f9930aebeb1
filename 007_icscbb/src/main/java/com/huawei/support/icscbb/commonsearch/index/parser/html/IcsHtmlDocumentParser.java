/*
 * HTML parser for ICS topics that reuses the parent's extraction and only decides how the title is
 * chosen.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.html;

import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.jsoup.nodes.Document;

/**
 * HTML文档解析帮助类
 */
public class IcsHtmlDocumentParser  extends AbstractHtmlDocumentParser implements DocumentParser {

    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        return extractField(libPath, topicPath, title);
    }

    @Override
    protected Field getTitleField(String title, String topicPath, Document doc) {
        // A caller-given title wins; a blank one falls back to the page's title element, which may
        // itself be empty.
        String htmlTitle = StringUtils.defaultIfBlank(title, doc.title());
        return IndexUtils.getField("t_title", htmlTitle, Field.Store.YES, TextField.class.getSimpleName());
    }

}
