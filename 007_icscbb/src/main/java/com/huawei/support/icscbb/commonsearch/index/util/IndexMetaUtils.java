/*
 * Copies the library profile fields of a HwIcsLibDo onto a Lucene Document as stored text fields
 * prefixed with s_, and skips any field whose value is blank.
 */
package com.huawei.support.icscbb.commonsearch.index.util;

import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;

/**
 * <pre>
 * description：索引元数据处理工具
 * </pre>
 *
 */
public class IndexMetaUtils {
    /**
     * 添加属性到索引文件Document，作为索引文档的属性存储，其它系统使用。
     *
     * @param hwIcsLibDo 提供属性信息
     * @param document Document
     */
    public static void addProfileToDocument(HwIcsLibDo hwIcsLibDo, Document document) {
        // A null entity adds nothing and leaves the document unchanged.
        if (hwIcsLibDo == null) {
            return;
        }

        addToDocument("s_projectid", hwIcsLibDo.getLibId(), document);
        addToDocument("s_libv", hwIcsLibDo.getLibV(), document);
        addToDocument("s_libname", hwIcsLibDo.getLibName(), document);
        addToDocument("s_name", hwIcsLibDo.getProductName(), document);
        addToDocument("s_version", hwIcsLibDo.getProductV(), document);
        addToDocument("s_lang", hwIcsLibDo.getLanguage(), document);
        addToDocument("s_time", hwIcsLibDo.getIssueDate(), document);
        addToDocument("s_docid", hwIcsLibDo.getDocId(), document);
    }

    /**
     * 添加属性到索引文件Document，作为索引文档的属性存储，其它系统使用。
     *
     * @param key 键
     * @param value 值
     * @param document Document
     */
    public static void addToDocument(String key, String value, Document document) {
        // A blank or null key or value is skipped, so the field is missing rather than empty, and
        // a repeated key adds another field instead of replacing the first one.
        if (StringUtils.isAnyBlank(key, value)) {
            return;
        }
        document.add(IndexUtils.getField(key, value, Field.Store.YES, TextField.class.getSimpleName()));
    }
}
