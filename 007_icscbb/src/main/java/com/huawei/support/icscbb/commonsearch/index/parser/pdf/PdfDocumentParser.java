/*
 * Pulls page text and metadata out of a PDF with PDFBox and turns them into stored Lucene fields.
 * extract opens the topic stream. getField wraps it in a RandomAccessReadBuffer and creates a
 * PDFParser. getPdfFieldList then parses that into a PDDocument, strips the text of all pages, and
 * adds title and content fields, plus summary and keyword fields when document information exists.
 * The stream, the buffer and the document each have their own try-with-resources, and the
 * innermost one closes first. IOExceptions at each level are logged and turn into an empty or
 * partly filled list.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.pdf;

import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.util.DocumentParserUtils;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.pdfbox.io.RandomAccessRead;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Pdf文件解析
 */
public class PdfDocumentParser implements DocumentParser {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PdfDocumentParser.class);

    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        // A null stream is passed on as is; getField checks for it.
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            return getField(inputStream, topicPath, title);
        } catch (IOException e) {
            // The log message names libPath, not topicPath, as the failing PDF.
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Pdf:{0} create pdfParser occurred io exception.", e,
                    new Object[]{libPath});
        }
        // Reached only after an IOException; the list is immutable.
        return Collections.emptyList();
    }

    /**
     * 根据输入流获取pdf field对象的list
     *
     * @param inputStream pdf输入流
     * @param topicUrl 文档路径
     * @param title 文档标题
     * @return pdf字段列表
     */
    private List<Field> getField(InputStream inputStream, String topicUrl, String title) {
        // A null stream means the topic is missing; it is logged and an immutable empty list is
        // returned.
        if (inputStream == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Topic not exist:{0}.", new Object[]{topicUrl});
            return Collections.emptyList();
        }
        // The buffer gives the parser a seekable source. It is closed after getPdfFieldList
        // returns, which is after the PDDocument built on it has already been closed.
        try (RandomAccessRead source = new RandomAccessReadBuffer(inputStream)) {
            PDFParser pdfParser = new PDFParser(source);
            return getPdfFieldList(pdfParser, topicUrl, title);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Pdf:{0} create pdfParser occurred io exception.", e,
                    new Object[]{topicUrl});
        }
        return Collections.emptyList();
    }

    /**
     * 将pdfParser中的属性封装为field对象
     *
     * @param pdfParser pdf解析器
     * @param topicUrl 文档路径
     * @param title 文档标题
     * @return pdf字段列表
     */
    private List<Field> getPdfFieldList(PDFParser pdfParser, String topicUrl, String title) {
        // Fields are added in the order title, content, summary, keywords. The text is stripped
        // before anything is added, so an IOException from parse or getText leaves the list empty.
        List<Field> pdfFields = new ArrayList<>();
        try (PDDocument pdDocument = pdfParser.parse()) {
            // If parse returns null, this is logged at info level rather than as an error, and the
            // empty list is returned.
            if (pdDocument == null) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "[index]Pdf:{0} parse fail.", new Object[]{topicUrl});
                return pdfFields;
            }
            //创建PDFTextStripper对象
            PDFTextStripper textStripper = new PDFTextStripper();
            //获取pdf文本内容
            String content = textStripper.getText(pdDocument);
            //标题字段
            String pdfTitle = StringUtils.defaultIfBlank(title, IndexUtils.getFileNameNotSuffix(topicUrl));
            // Unlike the Word and text parsers, the content is stored exactly as the stripper
            // returns it, with no replaceSpecialCharacter pass.
            pdfFields.add(IndexUtils.getField("t_title", pdfTitle,
                    Field.Store.YES, TextField.class.getSimpleName()));
            //content 字段
            pdfFields.add(IndexUtils.getField("t_content", content,
                    Field.Store.YES, TextField.class.getSimpleName()));
            //简介字段(文档subject)、关键字字段
            PDDocumentInformation pdDocumentInformation = pdDocument.getDocumentInformation();
            // Subject and keywords are passed to getField as is, even when the PDF leaves them
            // unset.
            if (pdDocumentInformation != null) {
                pdfFields.add(IndexUtils.getField("summary", pdDocumentInformation.getSubject(), Field.Store.YES, TextField.class.getSimpleName()));
                pdfFields.add(IndexUtils.getField("tp_keywords", pdDocumentInformation.getKeywords(),
                        Field.Store.YES, TextField.class.getSimpleName()));
            }
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing pdf.", e);
        }
        return pdfFields;
    }
}
