/*
 * Extracts searchable text from Office documents with Apache POI and returns a stored title field
 * and a stored content field for the index. extract opens the topic stream, and getField lets
 * ExtractorFactory choose an extractor that matches the file's format. getField then adds the
 * title and the extracted body text. For documents handled by XWPFWordExtractor, headers and
 * footers are cleared from the loaded document before the text is read, so they stay out of the
 * content. Only IOException is caught, so other exceptions from POI pass out of extract.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.msoffice;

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
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFHeaderFooter;

/**
 * Office文档解析器
 *
 */
public class OfficeDocumentParser implements DocumentParser {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(OfficeDocumentParser.class);

    /**
     * 抽取Office
     *
     * @param libPath   库路径
     * @param topicPath 主题路径
     * @param title     标题
     * @return 域集合
     */
    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        // An IOException here, including one raised when the stream closes, gives an empty list.
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            return getField(inputStream, topicPath, title);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing office.", e);
            return Collections.emptyList();
        }
    }

    /**
     * Office获取字段信息
     *
     * @param inputStream office流
     * @param topicUrl    主题内容
     * @param title       标题
     * @return 返回索引字段
     */
    private List<Field> getField(InputStream inputStream, String topicUrl, String title) {
        List<Field> officeFields = new ArrayList<>();
        // A null stream means no topic was found for the path, so the list is returned empty with
        // no title field.
        if (inputStream == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Topic not exist:{0}.", new Object[]{topicUrl});
            return officeFields;
        }

        // If POI cannot open the format, createExtractor throws before any field is added, and the
        // list comes back empty.
        try (POITextExtractor poiTextExtractor = ExtractorFactory.createExtractor(inputStream)) {
            // The title goes in before the content, so a later IOException leaves a title-only
            // list.
            officeFields.add(getTitleField(topicUrl, title));
            officeFields.add(getContentField(poiTextExtractor));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing office.", e);
        }
        return officeFields;
    }

    /**
     * 获取标题域
     *
     * @param titlePath 主题路径
     * @param title     标题信息
     * @return 标题域
     */
    private Field getTitleField(String titlePath, String title) {
        // A null, empty or whitespace-only title falls back to the file name taken from the path.
        String officeTitle = StringUtils.defaultIfBlank(title, IndexUtils.getFileNameNotSuffix(titlePath));
        return IndexUtils.getField("t_title", officeTitle, Field.Store.YES, TextField.class.getSimpleName());
    }

    /**
     * 获取内容域
     *
     * @param poiTextExtractor {@link POITextExtractor}
     * @return 内容域
     */
    private Field getContentField(POITextExtractor poiTextExtractor) {
        // Content starts as an empty string, so a blank body still gives a content field rather
        // than none.
        String officeContent = "";
        // Only the XWPF Word extractor is changed here; any other extractor type has its text read
        // as it is.
        if (poiTextExtractor instanceof XWPFWordExtractor) {
            // This must run before getText below, because the extractor reads its text from the
            // same XWPFDocument that is modified here.
            handlePoiExtractor((XWPFWordExtractor) poiTextExtractor);
        }
        String bodyText = poiTextExtractor.getText();
        if (StringUtils.isNotBlank(bodyText)) {
            officeContent = IndexUtils.replaceSpecialAndBlank(bodyText);
        }
        return IndexUtils.getField("t_content", officeContent, Field.Store.YES, TextField.class.getSimpleName());
    }

    /**
     * 清除Word文档的页眉页脚
     *
     * @param poiTextExtractor {@link XWPFWordExtractor}
     */
    private void handlePoiExtractor(XWPFWordExtractor poiTextExtractor) {
        XWPFDocument xwpfDocument = poiTextExtractor.getDocument();
        List<XWPFHeader> xwpfHeaders = xwpfDocument.getHeaderList();
        // Clearing is done on the document loaded in memory from the stream; the stored file is
        // not written back.
        xwpfHeaders.forEach(XWPFHeaderFooter::clearHeaderFooter);
        List<XWPFFooter> xwpfFooters = xwpfDocument.getFooterList();
        xwpfFooters.forEach(XWPFHeaderFooter::clearHeaderFooter);
    }
}
