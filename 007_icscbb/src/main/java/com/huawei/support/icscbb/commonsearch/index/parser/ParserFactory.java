/*
 * Maps a document's file extension to a DocumentParser. Each parser instance is created once in
 * the static block and shared by every caller, so parsers are reused across calls and threads.
 * HTML is the exception: its parser depends on the task type, so the HTML keys carry the task type
 * as a prefix.
 */
package com.huawei.support.icscbb.commonsearch.index.parser;

import com.alibaba.excel.support.ExcelTypeEnum;
import com.huawei.support.icscbb.commonsearch.index.parser.html.HdxHtmlDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.html.IcsHtmlDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.msexcel.ExcelDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.msoffice.OfficeDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.msppt.PptDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.msppt.PptxDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.msword.DocDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.msword.DocxDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.pdf.PdfDocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.txt.TxtDocumentParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * ParserFactory
 */
public class ParserFactory {
    private static final ParserFactory PARSER_FACTORY = new ParserFactory();
    /**
     * Keys are lower-case extensions with a leading dot, except the HTML keys, which are a task
     * type joined to the extension.
     */
    private static final Map<String, DocumentParser> PARSER_MAP = new HashMap<String, DocumentParser>();

    static {
        PARSER_MAP.put("hwicstask.html", new IcsHtmlDocumentParser());
        PARSER_MAP.put("hwicstask.htm", new IcsHtmlDocumentParser());
        PARSER_MAP.put("hdxtask.html", new HdxHtmlDocumentParser());
        PARSER_MAP.put("hdxtask.htm", new HdxHtmlDocumentParser());
        PARSER_MAP.put(".txt", new TxtDocumentParser());
        PARSER_MAP.put(".doc", new DocDocumentParser());
        // The macro-enabled formats .docm, .xlsm and .pptm all use the generic
        // OfficeDocumentParser instead of the format-specific parsers.
        PARSER_MAP.put(".docm", new OfficeDocumentParser());
        PARSER_MAP.put(".docx", new DocxDocumentParser());
        PARSER_MAP.put(".xls", new ExcelDocumentParser(ExcelTypeEnum.XLS));
        PARSER_MAP.put(".xlsm", new OfficeDocumentParser());
        PARSER_MAP.put(".xlsx", new ExcelDocumentParser(ExcelTypeEnum.XLSX));
        PARSER_MAP.put(".ppt", new PptDocumentParser());
        PARSER_MAP.put(".pptm", new OfficeDocumentParser());
        PARSER_MAP.put(".pptx", new PptxDocumentParser());
        PARSER_MAP.put(".pdf", new PdfDocumentParser());
    }

    private ParserFactory() {

    }
    public static ParserFactory getInstance() {
        return PARSER_FACTORY;
    }

    public DocumentParser get(String taskType, String docType){
        // Lower-cases with the root locale, so .PDF matches .pdf whatever the default locale is; a
        // null docType stays null.
        String actualDocType = StringUtils.toRootLowerCase(docType);
        if (Strings.CS.equalsAny(actualDocType, ".html", ".htm")) {
            // Only .html and .htm get the prefix: task type hwicstask with .HTM becomes
            // hwicstask.htm. The task type is not lower-cased, so it must match the key's case
            // exactly.
            actualDocType = taskType + actualDocType;
        }

        // An unknown extension or task type returns null.
        return PARSER_MAP.get(actualDocType);
    }
}
