/*
 * Builds one combined output document by inserting the HTML topics of a conversion request one at
 * a time. For each topic it reads the HTML entry from a zip archive and sanitizes it with a
 * heading level and title. It then inserts the result through the shared builder; PDF requests
 * also record bookmarks in an outline collection. After each topic it updates the progress file,
 * may pause while system CPU load is above the configured threshold, and throws
 * InterruptedException if the thread was interrupted. After the last topic it applies the final
 * styling, and PDF output gets a symbol-font pass.
 */
package com.huawei.support.icscbb.convert.helper;

import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.dto.HtmlCreateDto;
import com.huawei.support.icscbb.convert.dto.HtmlDocumentDto;
import com.huawei.support.icscbb.convert.dto.HtmlHandleBaseDto;
import com.huawei.support.icscbb.convert.dto.HtmlHandlePdfDto;
import com.huawei.support.icscbb.convert.util.CssUtils;
import com.huawei.support.icscbb.convert.util.ProgressPropertyUtils;
import com.huawei.support.icscbb.convert.util.WordDocumentUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icscbb.util.zipfile.ZipFileUtils;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * build html to doc.
 *
 */
public class HtmlConvertHelper {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HtmlConvertHelper.class);

    private static final int DECIMAL_SCALE = 2;

    private static final int PERCENTAGE = 100;

    /**
     * A zip path ending with this suffix, compared case-insensitively, marks the ICS package kind.
     */
    private static final String DOC_TYPE = "hwics";

    /**
     * An ICS package with exactly this many entries counts as a single manual; the other kind
     * needs exactly the HDX count below.
     */
    private static final int ICS_EXPORT_MIN_NUMBER = 2;

    private static final int HDX_EXPORT_MIN_NUMBER = 1;

    /**
     * The cast to the com.sun extension makes getCpuLoad available; it gives whole-system load as
     * a fraction from 0.0 to 1.0, or a negative value when the load is not available.
     */
    private static final OperatingSystemMXBean OPERATING_SYSTEM_MX_BEAN =
            (OperatingSystemMXBean) ManagementFactory
                    .getOperatingSystemMXBean();


    private HtmlConvertHelper() {
    }

    private static String getNewHtmlStr(HtmlCreateDto htmlCreateDto, int headingLevel, String docTitleName)  {
        // An empty string is returned when the DTO or either path is blank, and also when the zip
        // cannot be read; callers insert whatever string comes back.
        if (htmlCreateDto == null || StringUtils.isAnyBlank(htmlCreateDto.getZipFilePath(), htmlCreateDto.getTopicUrl())
        ) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to create new html string,because zipFilePath "
                    + "or topicUrl is empty.");
            return "";
        }

        // The normalized URL is written back into the DTO before it is used as the entry name.
        // normalize returns null for a path that climbs above its root.
        String normalizedTopicUrl  = FilenameUtils.normalize(htmlCreateDto.getTopicUrl());
        htmlCreateDto.setTopicUrl(normalizedTopicUrl);
        try (ZipFile zipFile = ZipFile.builder()
                .setFile(htmlCreateDto.getZipFilePath()).get();
             InputStream inputStream = new BufferedInputStream(ZipFileUtils.getInput(
                     zipFile, htmlCreateDto.getTopicUrl()))) {
            // The open archive is stored on the DTO so the sanitizer can read from it.
            // try-with-resources closes it after sanitizeHtml returns, so it is usable only during
            // that call.
            htmlCreateDto.setZipFile(zipFile);
            return HtmlSanitizeHelper.sanitizeHtml(inputStream, htmlCreateDto, headingLevel, docTitleName);
        } catch (IOException e) { //NOSONAR
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Failed to create temp html.", e);
        }
        return "";
    }

    private static HtmlCreateDto getInitCreateHtmlDto(HtmlHandleBaseDto htmlHandleBaseDto,
                                                      HtmlDocumentDto htmlDocumentDto,
                                                      boolean isConvertPdf,
                                                      boolean isPreventXss) {
        HtmlCreateDto htmlCreateDto = new HtmlCreateDto();
        // A topic's own zip path is used if it is not blank; otherwise the request-wide zip path
        // is used.
        htmlCreateDto.setZipFilePath(StringUtils.defaultIfBlank(
                htmlDocumentDto.getTopicZipFilePath(), htmlHandleBaseDto.getHtmlConvertDto().getZipFilePath()));
        htmlCreateDto.setTopicUrl(htmlDocumentDto.getDocRelativeName());
        htmlCreateDto.setImageFolder(ConvertPathHelper.getImageTempDir(
                htmlHandleBaseDto.getHtmlConvertDto().getTempDirectory()));
        htmlCreateDto.setLang(htmlHandleBaseDto.getHtmlConvertDto().getLang());
        // The request CSS is used unless it is blank, in which case CssUtils supplies the
        // customized default.
        String css = StringUtils.defaultIfBlank(
                htmlHandleBaseDto.getHtmlConvertDto().getCss(), CssUtils.getCustomizedCss());
        htmlCreateDto.setCssContent(css);
        htmlCreateDto.setTopicName(htmlDocumentDto.getDocTitleName());
        htmlCreateDto.setConvertPdf(isConvertPdf);
        htmlCreateDto.setPreventXss(isPreventXss);
        return htmlCreateDto;
    }

    /**
     * handle son html list.
     *
     * @param htmlHandleBaseDto htmlHandleBaseDto
     * @throws Exception Exception
     */
    public static void handleHtmlListMain(HtmlHandleBaseDto htmlHandleBaseDto) throws Exception {
        CodeCCUtils.INSTANCE.infoLog(LOGGER,"Html convert start handle son html list.");
        if (htmlHandleBaseDto == null || htmlHandleBaseDto.getHtmlConvertDto() == null) {
            return;
        }

        HtmlConvertDto convertDto = htmlHandleBaseDto.getHtmlConvertDto();
        // Only the runtime type of the DTO decides PDF handling; getConvertThread creates that
        // subtype for PDF output.
        boolean isConvertPdf = htmlHandleBaseDto instanceof HtmlHandlePdfDto;
        boolean isPreventXss = convertDto.isPreventXss();
        boolean isIcs = Strings.CI.endsWith(convertDto.getZipFilePath(), DOC_TYPE);
        boolean isSingleManual = false;
        // For example, a path ending in ".HWICS" with 2 documents counts as a single manual, as
        // does any other path with 1 document. In that case every topic gets heading level 0 and
        // an empty title.
        if (isIcs && convertDto.getDocumentDtoList().size() == ICS_EXPORT_MIN_NUMBER
                || !isIcs && convertDto.getDocumentDtoList().size() == HDX_EXPORT_MIN_NUMBER) {
            isSingleManual = true;
        }
        for (HtmlDocumentDto htmlDocumentDto : convertDto.getDocumentDtoList()) {
            HtmlCreateDto htmlDto =
                    getInitCreateHtmlDto(htmlHandleBaseDto, htmlDocumentDto, isConvertPdf, isPreventXss);
            // The topic's navigation position sets its heading depth, e.g. "1.2" gives level 2.
            int headingLevel = ConvertPathHelper.getDocumentBreakType(htmlDocumentDto.getNaviPosition());
            String headTitle = htmlDocumentDto.getDocTitleName();
            if (isSingleManual) {
                headingLevel = 0;
                headTitle = "";
            }
            String newHtmlStr = getNewHtmlStr(htmlDto, headingLevel, headTitle);
            if (isConvertPdf) {
                HtmlHandlePdfDto handleHtmlPdfDto = (HtmlHandlePdfDto) htmlHandleBaseDto;
                WordDocumentUtils.insertDocumentWithBookmark(handleHtmlPdfDto.getBuilder(),
                        handleHtmlPdfDto.getOutlineLevelCollection(), htmlDocumentDto, headingLevel, newHtmlStr);
            } else {
                WordDocumentUtils.insertDocument(htmlHandleBaseDto.getBuilder(),
                        htmlDocumentDto, headingLevel, newHtmlStr);
            }

            // update progress file.
            ProgressPropertyUtils.updateFinishedNum(htmlHandleBaseDto.getProgressFileName());
            // This runs after the progress update, so a pause never delays the count of a finished
            // topic.
            cpuSleep(htmlHandleBaseDto.getCpuSleepTime(), htmlHandleBaseDto.getCpuMaxThreshold());
            // Thread.interrupted clears the flag as it checks it. cpuSleep sets the flag again
            // when its sleep is interrupted, so that case also ends the loop here. Topics inserted
            // before the interrupt stay in the document.
            if (Thread.interrupted()) {
                throw new InterruptedException("Html convert interrupted.");
            }
        }
        // The last argument is true unless the save name ends with ".html"; the check is
        // case-sensitive.
        WordDocumentUtils.setCompleteStyle(
                convertDto.getFileName(), htmlHandleBaseDto.getDocument(), htmlHandleBaseDto.getBuilder(),
                !Strings.CS.endsWith(convertDto.getSaveFileName(), ".html"));

        if (htmlHandleBaseDto instanceof HtmlHandlePdfDto) {
            // rebuild the document symbol font manually
            WordDocumentUtils.replaceSymbolFontForPdf(htmlHandleBaseDto.getDocument());
        }
    }

    private static int getCpuUsage() {
        // String.valueOf makes BigDecimal hold the printed double value. For example, 0.7649
        // rounds to 0.76, and times 100 gives 76. A negative load stays at or below any
        // non-negative threshold, so no sleep happens.
        BigDecimal cpuLoadRate =  new BigDecimal(String.valueOf(OPERATING_SYSTEM_MX_BEAN.getCpuLoad()));
        return cpuLoadRate.setScale(DECIMAL_SCALE, RoundingMode.HALF_UP)
                .multiply(new BigDecimal(PERCENTAGE)).intValue();
    }

    /**
     * Sleeps at most once per call and only when usage is strictly above the threshold.
     * Interruption is logged and the thread's interrupt flag is restored.
     */
    private static void cpuSleep(int cpuSleepTime, int cpuMaxThreshold) {
        if (getCpuUsage() <= cpuMaxThreshold) {
            return;
        }
        try {
            CodeCCUtils.INSTANCE.infoLog(LOGGER , "Convert Cpu exceed threshold.");
            TimeUnit.MILLISECONDS.sleep(cpuSleepTime);
        } catch (InterruptedException e) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER , "Convert Cpu Sleep error.", e);
            Thread.currentThread().interrupt();
        }
    }
}
