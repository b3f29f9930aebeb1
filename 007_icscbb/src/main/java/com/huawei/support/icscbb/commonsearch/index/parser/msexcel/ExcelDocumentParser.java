/*
 * Turns an Excel workbook from a library into two stored Lucene fields for the search index: a
 * title and the cell text. extract opens the topic stream and passes it to getField. getField adds
 * the title first and then the content. The content comes from EasyExcel reading at most five
 * sheets into an ExcelListener, which gathers the non-blank header and body cell values. Failures
 * are logged rather than thrown, so the caller gets an empty list, a title-only list or both
 * fields.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.msexcel;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.util.DocumentParserUtils;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.poi.openxml4j.util.ZipSecureFile;

/**
 * excel解析器
 *
 */
public class ExcelDocumentParser implements DocumentParser {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(ExcelDocumentParser.class);

    /**
     * minInflateRatio设为0.01，保留zip bomb压缩比检测
     */
    static {
        // ZipSecureFile settings are static in POI, so this ratio applies to every OOXML read in
        // the JVM from class load onward, not only to this parser.
        ZipSecureFile.setMinInflateRatio(0.01d);
    }

    /**
     * Excel类型
     */
    private final ExcelTypeEnum excelTypeEnum;

    /**
     * 解析Sheet默认值为5
     */
    private static final int SHEET_MAX_NUM = 5;

    /**
     * Excel构造器
     */
    public ExcelDocumentParser() {
        // With no argument, the parser reads streams as the older binary XLS format.
        this.excelTypeEnum = ExcelTypeEnum.XLS;
    }

    /**
     * Excel构造器
     *
     * @param excelTypeEnum Excel类型
     */
    public ExcelDocumentParser(ExcelTypeEnum excelTypeEnum) {
        this.excelTypeEnum = excelTypeEnum;
    }

    /**
     * 抽取Excel
     *
     * @param libPath   库路径
     * @param topicPath 主题路径
     * @param title     标题
     * @return 域集合
     */
    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        // An IOException here, including one raised when the stream closes, gives an empty list
        // instead of propagating.
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            return getField(inputStream, topicPath, title);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing excel.", e);
            return Collections.emptyList();
        }
    }

    /**
     * Excel获取字段信息
     *
     * @param inputStream excel流
     * @param topicUrl    主题内容
     * @param title       标题
     * @return 返回索引字段
     */
    private List<Field> getField(InputStream inputStream, String topicUrl, String title) {
        List<Field> textFields = new ArrayList<>();
        if (inputStream == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Topic not exist:{0}.", new Object[]{topicUrl});
            return textFields;
        }
        try (BufferedInputStream bis = new BufferedInputStream(inputStream)) {
            // The title is added before the content, so a failure while reading the workbook still
            // leaves the title field in the list.
            textFields.add(getTitleField(topicUrl, title));
            textFields.add(getContentField(bis));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing excel.", e);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing excel, topicUrl: {0}.",
                    new Object[]{topicUrl});
        }
        return textFields;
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
        String txtTitle = StringUtils.defaultIfBlank(title, IndexUtils.getFileNameNotSuffix(titlePath));
        return IndexUtils.getField("t_title", txtTitle, Field.Store.YES, TextField.class.getSimpleName());
    }

    /**
     * 获取内容域
     *
     * @param excelIs Excel输入流
     * @return 内容域
     */
    private Field getContentField(InputStream excelIs) {
        ExcelListener excelListener = new ExcelListener();
        ExcelReader excelReader = EasyExcel.read(excelIs, excelListener).excelType(excelTypeEnum).build();
        try {
            // Example: a workbook with 8 sheets gives num = min(8, 5) = 5, so sheets 0 to 4 are
            // read and sheets 5 to 7 never reach the listener.
            List<ReadSheet> readSheetList = excelReader.excelExecutor().sheetList();
            int num = Math.min(readSheetList.size(), SHEET_MAX_NUM);
            for (int index = 0; index < num; index++) {
                // Every sheet is read through the same reader and listener, so cells build up
                // across sheets in sheet order.
                ReadSheet readSheet = EasyExcel.readSheet(index).build();
                excelReader.read(readSheet);
            }
        } finally {
            // finish runs even when a sheet read throws, releasing the reader before the exception
            // leaves this method.
            excelReader.finish();
        }

        // Example: cells "A" and "B" on sheet 0 and "C" on sheet 1 join to "A B C". If no cell is
        // non-blank, the content is an empty string, but the field is still returned.
        String excelContent = String.join(" ", excelListener.getContentList());
        String excelContents = IndexUtils.replaceSpecialCharacter(excelContent);
        return IndexUtils.getField("t_content", excelContents, Field.Store.YES, TextField.class.getSimpleName());
    }
}
