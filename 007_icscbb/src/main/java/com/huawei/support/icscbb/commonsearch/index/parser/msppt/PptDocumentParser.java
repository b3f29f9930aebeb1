/*
 * Indexes legacy binary PowerPoint files and produces a stored title field and a stored content
 * field from the slide text. extract may first raise POI's ZIP entry-count limit for .hdx
 * libraries. It then opens the topic stream and passes it to getField. getField loads the deck
 * with HSLFSlideShow and reads its text with a SlideShowExtractor that is set to include comments,
 * master slides and notes.
 */
package com.huawei.support.icscbb.commonsearch.index.parser.msppt;

import com.huawei.support.icscbb.commonsearch.index.parser.DocumentParser;
import com.huawei.support.icscbb.commonsearch.index.parser.util.DocumentParserUtils;
import com.huawei.support.icscbb.commonsearch.lucene.index.util.IndexUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.string.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.poi.hslf.usermodel.HSLFShape;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.sl.usermodel.SlideShow;

/**
 * ppt解析器
 *
 */
public class PptDocumentParser implements DocumentParser {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PptDocumentParser.class);

    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        // hdx库放宽ZIP条目数上限
        if (StringUtils.endsWithIgnoreCase(libPath, ".hdx")) {
            // setMaxFileCount is a static POI setting, so once any .hdx library has been parsed,
            // the 2500 limit stays in force for every later read in the JVM, including reads from
            // other libraries.
            ZipSecureFile.setMaxFileCount(2500L);
        }
        // An IOException from opening or closing the stream gives an empty list.
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            return getField(inputStream, topicPath, title);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing ppt.", e);
            return Collections.emptyList();
        }
    }

    /**
     * ppt获取字段信息
     *
     * @param inputStream ppt流
     * @param topicUrl    主题内容
     * @param title       标题
     * @return 返回索引字段
     */
    private List<Field> getField(InputStream inputStream, String topicUrl, String title) {
        List<Field> pptFields = new ArrayList<>();
        if (inputStream == null) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Topic not exist:{0}.", new Object[]{topicUrl});
            return pptFields;
        }
        // If the stream is not a readable .ppt, the constructor throws IOException before any
        // field is added, so the result is empty. The resources close in reverse order, extractor
        // first.
        try (SlideShow<HSLFShape, HSLFTextParagraph> ppt = new HSLFSlideShow(inputStream);
            SlideShowExtractor<HSLFShape, HSLFTextParagraph> extractor = new SlideShowExtractor<>(ppt)) {
            // These options have to be set before getText, which is when the extractor gathers the
            // text.
            extractor.setCommentsByDefault(true);
            extractor.setMasterByDefault(true);
            extractor.setNotesByDefault(true);
            // A null, empty or whitespace-only title falls back to the file name taken from the
            // path.
            String pptTitle = StringUtils.defaultIfBlank(title, IndexUtils.getFileNameNotSuffix(topicUrl));
            pptFields.add(IndexUtils.getField("t_title", pptTitle, Field.Store.YES, TextField.class.getSimpleName()));
            String pptContents = IndexUtils.replaceSpecialCharacter(extractor.getText());
            pptFields.add(IndexUtils.getField("t_content", pptContents, Field.Store.YES, TextField.class.getSimpleName()));
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing ppt.", e);
        }
        return pptFields;
    }
}
