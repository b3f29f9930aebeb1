/*
 * Indexes OOXML PowerPoint files into a stored title field and a stored content field. extract may
 * raise POI's ZIP entry-count limit for .hdx libraries and then passes the topic stream to
 * getField. getField adds the title before it opens the deck, so any non-null stream gives at
 * least a title. It leaves out content when there are no slides or a slide is null. Otherwise it
 * extracts the text, including comments, master slides and notes. If opening or extracting fails,
 * the title text is indexed as the content instead.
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.poi.openxml4j.util.ZipSecureFile;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;

/**
 * pptx解析器
 *
 */
public class PptxDocumentParser implements DocumentParser {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(PptxDocumentParser.class);

    @Override
    public List<Field> extract(String libPath, String topicPath, String title) {
        // hdx库放宽ZIP条目数上限
        if (StringUtils.endsWithIgnoreCase(libPath, ".hdx")) {
            // This is a static POI setting, so after any .hdx library is parsed the 2500 limit
            // stays in force for all later reads in the JVM.
            ZipSecureFile.setMaxFileCount(2500L);
        }
        // An IOException from opening or closing the stream gives an empty list.
        try (InputStream inputStream = DocumentParserUtils.getTopicInputStream(libPath, topicPath)) {
            return getField(inputStream, topicPath, title);
        } catch (IOException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing pptx.", e);
            return Collections.emptyList();
        }
    }

    /**
     * pptx获取字段信息
     *
     * @param inputStream pptx流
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
        // The title is built outside the try block, so the catch below can reuse it as fallback
        // content.
        final String pptxTitle = StringUtils.defaultIfBlank(title, IndexUtils.getFileNameNotSuffix(topicUrl));
        textFields.add(IndexUtils.getField("t_title", pptxTitle, Field.Store.YES, TextField.class.getSimpleName()));

        // A malformed package throws here, before any content field exists, and the catch below
        // handles it.
        try ( SlideShow<XSLFShape, XSLFTextParagraph> xmlSlideShow = new XMLSlideShow(inputStream);
            SlideShowExtractor<XSLFShape, XSLFTextParagraph> extractor = new SlideShowExtractor<>(xmlSlideShow) ) {
            // A deck with no slides returns only the title field, with no content field.
            if (CollectionUtils.isEmpty(xmlSlideShow.getSlides())) {
                CodeCCUtils.INSTANCE.infoLog(LOGGER, "Empty slices in pptx file [{0}].", new Object[]{topicUrl});
                return textFields;
            }
            List<? extends Slide<XSLFShape, XSLFTextParagraph>> slides = xmlSlideShow.getSlides();
            // The loop stops at the first null slide and returns only the title, even when other
            // slides hold text.
            for (Slide slide : slides) {
                if (slide == null) {
                    CodeCCUtils.INSTANCE.infoLog(LOGGER, "Got null slice in pptx file [{0}].", new Object[]{topicUrl});
                    return textFields;
                }
            }

            // These options have to be set before getText, which is when the extractor gathers the
            // text.
            extractor.setCommentsByDefault(true);
            extractor.setMasterByDefault(true);
            extractor.setNotesByDefault(true);
            String pptxContents = IndexUtils.replaceSpecialCharacter(extractor.getText());
            textFields.add(IndexUtils.getField("t_content", pptxContents, Field.Store.YES, TextField.class.getSimpleName()));
        } catch (Exception e) {
            // Example: with a blank title and a broken file, the content field gets the same
            // fallback file name as the title, so the document can still be found by name. If
            // closing throws after the content field was added, this adds a second content field.
            textFields.add(IndexUtils.getField("t_content", pptxTitle, Field.Store.YES, TextField.class.getSimpleName()));
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "[index]Error occurred while parsing pptx.", e);
        }
        return textFields;
    }
}
