/*
 * Converts a Word document to HTML with Aspose.Words after removing the listed header and footer
 * types from every section. The output uses high-quality rendering and embeds images as Base64.
 * The template applies the license and fonts folder to library-wide defaults before each
 * conversion. License errors and conversion errors are each logged here and not rethrown, so the
 * template's handlers never see them.
 */
package com.huawei.support.icscbb.convert.converter.office;

import com.aspose.words.Document;
import com.aspose.words.FontSettings;
import com.aspose.words.HeaderFooter;
import com.aspose.words.HtmlSaveOptions;
import com.aspose.words.License;
import com.aspose.words.Section;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.file.IcsFileUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Word文档转换器
 */
public class WordConverter extends OfficeConverterTemplate {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(WordConverter.class);

    // 需要移除的页眉页脚类型
    private static final List<Integer> HEADER_FOOTER_TYPE_LIST = Collections.unmodifiableList(Arrays.asList(
            4, 5, 1, 3, 0, 2
    ));

    private void removeHeadersFooters(Section section) {
        for (Integer headerFooterType : HEADER_FOOTER_TYPE_LIST) {
            HeaderFooter headerFooter = section.getHeadersFooters().getByHeaderFooterType(
                    headerFooterType);
            // A section returns null for a type it does not contain, and that type is skipped
            // instead of failing the removal loop.
            if (headerFooter == null) {
                continue;
            }
            headerFooter.remove();
        }
    }

    @Override
    protected void initializeLicense(InputStream licenseStream) {
        try {
            new License().setLicense(licenseStream);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "WordConverter set license is error.", e);
        }
    }

    @Override
    protected void setFontsDir(String fontsDir) {
        if (IcsFileUtils.isExist(fontsDir)) {
            // The folder is applied only if the path exists. Setting it on the default instance
            // affects every document loaded later in the process, and false means subfolders are
            // not searched.
            FontSettings.getDefaultInstance().setFontsFolder(fontsDir, false);
        }
    }

    @Override
    protected void convertToHtml(InputStream sourceInputStream, String destPath) {
        try {
            Document document = new Document(sourceInputStream);
            for (Section section : document.getSections()) {
                this.removeHeadersFooters(section);
            }
            HtmlSaveOptions options = new HtmlSaveOptions();
            options.setUseHighQualityRendering(true);
            // Embedding images as Base64 puts them inside the HTML, so the conversion writes one
            // file with no separate image files next to it.
            options.setExportImagesAsBase64(true);
            options.setHtmlVersion(1);
            document.save(destPath, options);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "WordConverter convertToHtml is error.", e);
        }
    }
}
