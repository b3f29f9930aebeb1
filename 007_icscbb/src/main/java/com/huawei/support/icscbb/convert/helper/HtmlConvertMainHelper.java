/*
 * Prepares the save options and the worker task for an HTML conversion, chosen by an Aspose
 * SaveFormat value. getSaveOptions builds options for DOC, DOCX, PDF or HTML, and for those
 * formats it also writes a contents section through the builder. For PDF it additionally returns a
 * bookmark outline collection. For PDF, getConvertThread copies the handling DTO into the PDF
 * subtype and attaches that outline collection, so getSaveOptions must have run first. Any other
 * format gets an empty options holder and a task whose run does nothing.
 */
package com.huawei.support.icscbb.convert.helper;

import com.aspose.words.BookmarksOutlineLevelCollection;
import com.aspose.words.DocSaveOptions;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.HtmlSaveOptions;
import com.aspose.words.PdfSaveOptions;
import com.aspose.words.SaveFormat;
import com.aspose.words.SaveOptions;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.dto.HtmlHandleBaseDto;
import com.huawei.support.icscbb.convert.dto.HtmlHandlePdfDto;
import com.huawei.support.icscbb.convert.dto.HtmlSaveOptionsDto;
import com.huawei.support.icscbb.convert.util.WordDocumentUtils;
import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.Strings;
import org.springframework.beans.BeanUtils;

public class HtmlConvertMainHelper {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(HtmlConvertMainHelper.class);

    public static HtmlSaveOptionsDto getSaveOptions(HtmlConvertDto convertDto, DocumentBuilder builder,
                                                    int saveFormatType) {
        // Language "zh" selects the Chinese heading; any other value, including null, gives
        // "Contents".
        String contentsName =  Strings.CS.equals(convertDto.getLang(),"zh") ? "目录" : "Contents";
        if (saveFormatType == SaveFormat.DOC || saveFormatType == SaveFormat.DOCX) {
            return getWordSaveOptionDto(saveFormatType, builder, contentsName);
        } else if (saveFormatType == SaveFormat.PDF) {
            return getPdfSaveOptionDto(builder, contentsName);
        } else if (saveFormatType == SaveFormat.HTML) {
            return getHtmlSaveOptionDto(saveFormatType, builder, contentsName);
        }
        // Other formats get an options holder with nothing set, and no contents section is
        // generated.
        return new HtmlSaveOptionsDto();
    }

    public static HtmlConvertThread getConvertThread(
            CountDownLatch countDownLatch, int saveFormatType, HtmlHandleBaseDto htmlHandleBaseDto,
            HtmlSaveOptionsDto saveOptionsDto) {
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "Html convert get convert thread");
        if (saveFormatType == SaveFormat.DOC
                || saveFormatType == SaveFormat.DOCX
                || saveFormatType == SaveFormat.HTML) {
            return new HtmlConvertThread(countDownLatch, htmlHandleBaseDto);
        } else if (saveFormatType == SaveFormat.PDF) {
            HtmlHandlePdfDto handleHtmlPdfDto = new HtmlHandlePdfDto();
            // This copies the bean properties that match from the base DTO into the PDF subtype.
            // The copy is shallow, so the builder and document are the same objects as before.
            BeanUtils.copyProperties(htmlHandleBaseDto, handleHtmlPdfDto);
            handleHtmlPdfDto.setOutlineLevelCollection(saveOptionsDto.getOutlineLevels());
            return new HtmlConvertThread(countDownLatch, handleHtmlPdfDto);
        }
        // Its fields are null, so run returns at once; the latch is counted down here instead.
        countDownLatch.countDown();
        return new HtmlConvertThread();
    }

    private static HtmlSaveOptionsDto getWordSaveOptionDto(int saveFormatType, DocumentBuilder builder,
                                                           String contentsName) {
        SaveOptions saveOptions = null;
        // DOCX gets options from the generic factory; DOC, the only other value that reaches here,
        // gets DocSaveOptions.
        if (saveFormatType == SaveFormat.DOCX) {
            saveOptions = SaveOptions.createSaveOptions(SaveFormat.DOCX);
        } else {
            saveOptions = new DocSaveOptions();
        }
        saveOptions.setSaveFormat(saveFormatType);
        saveOptions.setMemoryOptimization(true);
        // The contents are inserted at the builder's current position at the moment the options
        // are built.
        WordDocumentUtils.generateContents(builder, contentsName);
        HtmlSaveOptionsDto saveOptionsDto = new HtmlSaveOptionsDto();
        saveOptionsDto.setSaveOptions(saveOptions);
        return saveOptionsDto;
    }

    private static HtmlSaveOptionsDto getPdfSaveOptionDto(DocumentBuilder builder, String contentsName) {
        PdfSaveOptions pdfSaveOptions = new PdfSaveOptions();
        pdfSaveOptions.setSaveFormat(SaveFormat.PDF);
        pdfSaveOptions.setMemoryOptimization(true);
        // The PDF task receives this returned collection through getConvertThread and uses it when
        // inserting bookmarks.
        BookmarksOutlineLevelCollection outlineLevels =
                WordDocumentUtils.generateContentsBookmark(builder, pdfSaveOptions, contentsName);
        HtmlSaveOptionsDto saveOptionsDto = new HtmlSaveOptionsDto();
        saveOptionsDto.setSaveOptions(pdfSaveOptions);
        saveOptionsDto.setOutlineLevels(outlineLevels);
        return saveOptionsDto;
    }

    private static HtmlSaveOptionsDto getHtmlSaveOptionDto(int saveFormatType, DocumentBuilder builder,
                                                           String contentsName) {
        HtmlSaveOptions saveOptions = new HtmlSaveOptions();
        saveOptions.setSaveFormat(saveFormatType);
        // Linked images keep their original URLs in the HTML output.
        saveOptions.setExportOriginalUrlForLinkedImages(Boolean.TRUE);
        saveOptions.setMemoryOptimization(true);
        saveOptions.setUseHighQualityRendering(true);
        saveOptions.setUseAntiAliasing(true);
        saveOptions.setImageResolution(512);
        WordDocumentUtils.generateContents(builder, contentsName);
        HtmlSaveOptionsDto saveOptionsDto = new HtmlSaveOptionsDto();
        saveOptionsDto.setSaveOptions(saveOptions);
        return saveOptionsDto;
    }
}
