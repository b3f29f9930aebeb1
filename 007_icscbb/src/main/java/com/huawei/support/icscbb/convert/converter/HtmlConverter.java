/*
 * Runs one export end to end: it checks the request, picks the save format from the target suffix,
 * prepares the temp directory, licence and fonts, and builds the start document. It then lets a
 * single pool thread fill the document while the caller waits with a timeout, and finally saves.
 * The worker gets all the state it needs in one HtmlHandleBaseDto, together with the shared save
 * options. The calling thread touches the document again only after the latch is released. The
 * progress file carries the outcome: convert's result and the document counts read back in
 * markSuccess decide the success flag.
 */
package com.huawei.support.icscbb.convert.converter;

import com.aspose.words.BreakType;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.FontSettings;
import com.aspose.words.License;
import com.aspose.words.SaveFormat;
import com.huawei.support.icscbb.convert.config.ConvertConfigHandler;
import com.huawei.support.icscbb.convert.config.ConvertResourceHandler;
import com.huawei.support.icscbb.convert.constant.ConvertConstants;
import com.huawei.support.icscbb.convert.constant.ProgressConstants;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.dto.HtmlHandleBaseDto;
import com.huawei.support.icscbb.convert.dto.HtmlSaveOptionsDto;
import com.huawei.support.icscbb.convert.entity.ConvertConfigDo;
import com.huawei.support.icscbb.convert.helper.ConvertPathHelper;
import com.huawei.support.icscbb.convert.helper.HtmlConvertMainHelper;
import com.huawei.support.icscbb.convert.helper.StatementHelper;
import com.huawei.support.icscbb.convert.util.ProgressPropertyUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Export and print entry: converts the HTML topics of a library package into one PDF, Word or HTML
 * file (cover and statement pages, contents, one section per document), and records the outcome in
 * the progress file of the temp directory.
 */
public class HtmlConverter {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HtmlConverter.class);

    /**
     * Sentinel from getSaveFormat for any suffix outside the five handled ones; convert checks it
     * before any other step.
     */
    private static final int UNSUPPORTED_FORMAT = -1;

    private HtmlConverter() {
    }

    /**
     * Converts with the default configuration.
     *
     * @param htmlConvertDto what to convert and where to save it
     */
    public static void htmlConvert(HtmlConvertDto htmlConvertDto) {
        htmlConvert(htmlConvertDto, new ConvertConfigDo());
    }

    /**
     * Converts the documents of htmlConvertDto into htmlConvertDto.saveFileName. The success flag
     * in the progress file becomes "1" when every document was converted and "0" on failure; a
     * partly converted file leaves it unset.
     *
     * @param htmlConvertDto  what to convert and where to save it
     * @param convertConfigDo cpu throttling configuration
     */
    public static void htmlConvert(HtmlConvertDto htmlConvertDto, ConvertConfigDo convertConfigDo) {
        // Without documents, a target name or a temp directory, the progress file cannot be
        // located, so the call only logs and returns and writes no flag.
        if (htmlConvertDto == null || CollectionUtils.isEmpty(htmlConvertDto.getDocumentDtoList())
                || StringUtils.isAnyBlank(htmlConvertDto.getSaveFileName(), htmlConvertDto.getTempDirectory())) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Html convert args are incomplete.");
            return;
        }
        // Resolved before the try, so the success and failure paths write to the same file.
        String progressFileName = ConvertPathHelper.getProgressFileName(htmlConvertDto.getTempDirectory());
        try {
            // Only a true result reaches markSuccess and returns. A false result or any exception
            // from the licence, building, waiting or saving falls through to the fail flag; the
            // exception is logged and not rethrown.
            if (convert(htmlConvertDto, convertConfigDo, progressFileName)) {
                markSuccess(progressFileName);
                return;
            }
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Html convert failed.", e);
        }
        ProgressPropertyUtils.updateConvertProgressProperty(progressFileName,
                ConvertConstants.CONVERT_SUCCESS_FLAG_KEY_NAME, ConvertConstants.CONVERT_FLAG_FAIL);
    }

    private static boolean convert(HtmlConvertDto htmlConvertDto, ConvertConfigDo convertConfigDo,
            String progressFileName) throws Exception {
        // Checked first, so a target such as report.txt fails before the temp directory, licence
        // or fonts are touched.
        int saveFormat = getSaveFormat(htmlConvertDto.getSaveFileName());
        if (saveFormat == UNSUPPORTED_FORMAT) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Unsupported save file type.");
            return false;
        }
        if (!ConvertPathHelper.isInitTempDir(htmlConvertDto.getTempDirectory())) {
            return false;
        }
        initLicense(htmlConvertDto.getLicenseContent());
        // Applied only when the path is an existing directory; otherwise the library's default
        // font sources stay. The false argument means subfolders are not searched. The default
        // FontSettings instance is shared by the process, so the folder also stays set for later
        // conversions.
        if (StringUtils.isNotBlank(htmlConvertDto.getFontsDirectory())
                && new File(htmlConvertDto.getFontsDirectory()).isDirectory()) {
            FontSettings.getDefaultInstance().setFontsFolder(htmlConvertDto.getFontsDirectory(), false);
        }

        Document document = createDocument(htmlConvertDto, saveFormat);
        DocumentBuilder builder = new DocumentBuilder(document);
        builder.moveToDocumentEnd();
        // A new Document has one section and is written into directly; only a start document with
        // more sections, as the cover may give, is split.
        if (document.getSections().getCount() > 1) {
            // The body starts in its own section with default page setup after the statement page.
            builder.insertBreak(BreakType.SECTION_BREAK_NEW_PAGE);
            builder.getCurrentSection().getPageSetup().clearFormatting();
        }
        HtmlSaveOptionsDto saveOptionsDto = HtmlConvertMainHelper.getSaveOptions(htmlConvertDto, builder, saveFormat);
        // Bundles the document, builder, progress file and CPU limits for the worker; this thread
        // does not touch the document again until the wait below ends.
        HtmlHandleBaseDto htmlHandleBaseDto = new HtmlHandleBaseDto()
                .setHtmlConvertDto(htmlConvertDto)
                .setProgressFileName(progressFileName)
                .setDocument(document)
                .setBuilder(builder)
                .setCpuSleepTime(ConvertConfigHandler.getCpuSleepTime(convertConfigDo))
                .setCpuMaxThreshold(ConvertConfigHandler.getCpuMaxThreshold(convertConfigDo));

        ConvertResourceHandler resourceHandler = new ConvertResourceHandler(1, 1);
        try {
            // The latch goes to the convert task, and the await below succeeds only once the latch
            // reaches zero.
            resourceHandler.getThreadPool().execute(HtmlConvertMainHelper.getConvertThread(
                    resourceHandler.getCountDownLatch(), saveFormat, htmlHandleBaseDto, saveOptionsDto));
            // False after CONVERT_PROCESS_TIMEOUT minutes without the latch reaching zero: nothing
            // is saved and htmlConvert writes the fail flag.
            if (!resourceHandler.getCountDownLatch().await(ConvertConstants.CONVERT_PROCESS_TIMEOUT,
                    TimeUnit.MINUTES)) {
                CodeCCUtils.INSTANCE.errorLog(LOGGER, "Html convert timed out.");
                return false;
            }
        } finally {
            // Runs on every path and interrupts a worker still busy after a timeout or an
            // exception.
            resourceHandler.getThreadPool().shutdownNow();
        }
        // The output format comes from the save options, not again from the file name.
        document.save(htmlConvertDto.getSaveFileName(), saveOptionsDto.getSaveOptions());
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Html convert saved the target file.");
        // true only means a file was written; markSuccess still compares the document counts.
        return true;
    }

    /**
     * Word and PDF files open with the cover and statement pages; HTML has none.
     */
    private static Document createDocument(HtmlConvertDto htmlConvertDto, int saveFormat) throws Exception {
        if (saveFormat == SaveFormat.HTML) {
            return new Document();
        }
        Optional<Document> cover = StatementHelper.generateCoverAndStatement(htmlConvertDto);
        // When no cover is produced, a blank single-section document is used instead of failing.
        return cover.isPresent() ? cover.get() : new Document();
    }

    /**
     * A refused licence is only logged, as the converter then runs without one.
     */
    private static void initLicense(String licenseContent) {
        if (StringUtils.isBlank(licenseContent)) {
            return;
        }
        try (InputStream licenseStream = new ByteArrayInputStream(licenseContent.getBytes(StandardCharsets.UTF_8))) {
            new License().setLicense(licenseStream);
        } catch (Exception e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Html convert set license is error.", e);
        }
    }

    private static void markSuccess(String progressFileName) {
        String totalNum = ProgressPropertyUtils.getConvertProgressByProperty(progressFileName,
                ProgressConstants.CONVERT_DOC_TOTAL_NUM_KEY_NAME);
        String finishNum = ProgressPropertyUtils.getConvertProgressByProperty(progressFileName,
                ProgressConstants.CONVERT_DOC_FINISH_NUM_KEY_NAME);
        // The counts are compared as strings: total 5 and finished 5 set the success flag, 5 and 4
        // leave it unset, and a missing total never counts as success.
        if (StringUtils.isNotBlank(totalNum) && StringUtils.equals(totalNum, finishNum)) {
            ProgressPropertyUtils.updateConvertProgressProperty(progressFileName,
                    ConvertConstants.CONVERT_SUCCESS_FLAG_KEY_NAME, ConvertConstants.CONVERT_FLAG_SUCCESS);
        }
    }

    /**
     * The format follows the save file's suffix: pdf, docx, doc, html or htm.
     *
     * @param saveFileName target file
     * @return SaveFormat value, or -1
     */
    static int getSaveFormat(String saveFileName) {
        // A null name or a name without a dot ends in the default branch. Locale.ENGLISH fixes
        // case folding, so DOCX becomes docx even where the default locale is Turkish.
        String suffix = StringUtils.substringAfterLast(StringUtils.defaultString(saveFileName), ".")
                .toLowerCase(Locale.ENGLISH);
        switch (suffix) {
            case ConvertConstants.PDF_FILE_SUFFIX:
                return SaveFormat.PDF;
            case ConvertConstants.DOCX_FILE_SUFFIX:
                return SaveFormat.DOCX;
            case ConvertConstants.DOC_FILE_SUFFIX:
                return SaveFormat.DOC;
            case ConvertConstants.HTML_FILE_SUFFIX:
            case ConvertConstants.HTM_FILE_SUFFIX:
                return SaveFormat.HTML;
            default:
                return UNSUPPORTED_FORMAT;
        }
    }
}
