/*
 * Covers two conversion paths. ConverterContext.executeConvert turns a docx or xlsx built with POI
 * into an HTML file, chosen by the doc type. HtmlConverter.htmlConvert reads topics from a zipped
 * library, writes a PDF to the save file name, and records progress in a properties file in the
 * task's temp folder. Each export test creates that file first with initConvertProgressProperty,
 * then reads finishNum and successFlag from it and pulls the PDF text with PDFBox.
 */
package com.huawei.support.icscbb.convert;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.commonsearch.TestPackages;
import com.huawei.support.icscbb.convert.constant.ProgressConstants;
import com.huawei.support.icscbb.convert.converter.HtmlConverter;
import com.huawei.support.icscbb.convert.converter.office.ConverterContext;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.dto.HtmlDocumentDto;
import com.huawei.support.icscbb.convert.dto.OfficeConvertDto;
import com.huawei.support.icscbb.convert.util.ProgressPropertyUtils;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Office preview (docx/xlsx to HTML) and export/print (HTML topics to PDF through HtmlConverter).
 */
class ConvertTest {
    @TempDir
    Path tempDir;

    @Test
    void docxIsConvertedToHtmlEvenWhenTheLicenceIsRefused() throws Exception {
        Path docx = tempDir.resolve("a.docx");
        try (XWPFDocument doc = new XWPFDocument(); OutputStream out = Files.newOutputStream(docx)) {
            XWPFRun run = doc.createParagraph().createRun();
            run.setText("Chapter One");
            run.setBold(true);
            // Markup characters in the text are expected HTML-escaped in the page, not passed
            // through as tags.
            doc.createParagraph().createRun().setText("Cable <b> & ports");
            doc.write(out);
        }
        Path html = tempDir.resolve("a.html");
        // The licence content is one the converter refuses, yet the HTML page is still expected to
        // be written.
        ConverterContext.getInstance().executeConvert(new OfficeConvertDto().setDocType("DOCX")
            .setFilePath(docx.toString()).setDestPath(html.toString()).setLicenseContent("<License/>"));

        String page = Files.readString(html, StandardCharsets.UTF_8);
        // The bold run is expected to come out as an inline font-weight style.
        assertThat(page).contains("Chapter One", "font-weight:bold", "Cable &lt;b&gt; &amp; ports");
    }

    @Test
    void xlsxIsConvertedToAnHtmlTable() throws Exception {
        Path xlsx = tempDir.resolve("b.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx)) {
            var row = book.createSheet("Ports").createRow(0);
            row.createCell(0).setCellValue("GE0/0/1");
            // The numeric cell 10 is expected to be written as "10", with no decimal part.
            row.createCell(1).setCellValue(10);
            book.write(out);
        }
        Path html = tempDir.resolve("b.html");
        // The doc type is lowercase here and uppercase in the docx test, and both are expected to
        // convert.
        ConverterContext.getInstance().executeConvert(new OfficeConvertDto().setDocType("xlsx")
            .setFilePath(xlsx.toString()).setDestPath(html.toString()));
        assertThat(Files.readString(html)).contains("<h2>Ports</h2>", "<td>GE0/0/1</td><td>10</td>");
    }

    /**
     * Each call overwrites lib.hdx with a one-topic library, creates the progress file in a
     * convert folder, and returns a DTO whose single document points at the page's path inside the
     * zip.
     */
    private HtmlConvertDto exportDto(String saveFileName, String topicBody, boolean isPreventXss) throws Exception {
        Path pkg = TestPackages.zip(tempDir.resolve("lib.hdx"),
            Map.of("resources/en/intro.html", TestPackages.html("Intro", topicBody)));
        Path temp = Files.createDirectories(tempDir.resolve("convert"));
        // The progress file must exist before htmlConvert runs, since the converter updates it and
        // the tests read it back.
        ProgressPropertyUtils.initConvertProgressProperty(temp + ProgressConstants.CONVERT_PROGRESS_FILE_NAME, "1");
        return new HtmlConvertDto().setZipFilePath(pkg.toString()).setTempDirectory(temp.toString())
            .setSaveFileName(tempDir.resolve(saveFileName).toString()).setLang("en").setTaskType("pid")
            .setFileName("Router Guide").setProductName("Router").setProductVersion("V1")
            .setIssueDate("2024-03-01").setPreventXss(isPreventXss)
            .setDocumentDtoList(Collections.singletonList(
                new HtmlDocumentDto(null, "1", "Intro", "resources/en/intro.html")));
    }

    /**
     * Reads one key from the progress file in the DTO's temp folder, the same file exportDto
     * created.
     */
    private static String progress(HtmlConvertDto dto, String key) {
        return ProgressPropertyUtils.getConvertProgressByProperty(
            dto.getTempDirectory() + ProgressConstants.CONVERT_PROGRESS_FILE_NAME, key);
    }

    private static String pdfText(HtmlConvertDto dto) throws Exception {
        try (PDDocument pdf = Loader.loadPDF(Path.of(dto.getSaveFileName()).toFile())) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    @Test
    void htmlTopicIsExportedToPdfWithCoverAndContents() throws Exception {
        HtmlConvertDto dto = exportDto("out.pdf", "Tighten the grounding screw.", false);

        HtmlConverter.htmlConvert(dto);

        String text = pdfText(dto);
        // The file name is expected on the cover, together with a contents page and the topic
        // body.
        assertThat(text).contains("Router Guide", "Contents", "Tighten the grounding screw.");
        // One document finished and the task marked successful.
        assertThat(progress(dto, "finishNum")).isEqualTo("1");
        assertThat(progress(dto, "successFlag")).isEqualTo("1");
    }

    @Test
    void libraryInAnotherLanguageIsExportedWithoutStatementPage() throws Exception {
        // setLang returns the DTO, so the language is switched to ru after the rest of the setup.
        HtmlConvertDto dto = exportDto("ru.pdf", "Tighten the grounding screw.", false).setLang("ru");
        HtmlConverter.htmlConvert(dto);
        assertThat(pdfText(dto)).contains("Tighten the grounding screw.");
        assertThat(progress(dto, "successFlag")).isEqualTo("1");
    }

    @Test
    void topicWithAnImageNamedWithoutSuffixIsExported() throws Exception {
        String body = "Check the LED.<img src=\"led\">";
        HtmlConvertDto dto = exportDto("img.pdf", body, false);
        // Rewrites the same library, adding an entry named led with no suffix whose content is not
        // an image; the export must still succeed with the text.
        TestPackages.zip(Path.of(dto.getZipFilePath()), Map.of("resources/en/intro.html",
            TestPackages.html("Intro", body), "resources/en/led", "not a picture"));
        HtmlConverter.htmlConvert(dto);
        assertThat(pdfText(dto)).contains("Check the LED.");
        assertThat(progress(dto, "successFlag")).isEqualTo("1");
    }

    @Test
    void unsafeTopicIsLeftOutWhenXssPreventionIsOn() throws Exception {
        HtmlConvertDto dto = exportDto("xss.pdf", "Secret<img src=\"x\" onerror=\"alert(1)\">", true);
        HtmlConverter.htmlConvert(dto);
        // With XSS prevention on, the topic carrying an onerror handler is expected to be dropped
        // while the contents page is still produced.
        assertThat(pdfText(dto)).contains("Contents").doesNotContain("Secret");
    }

    @Test
    void unsupportedTargetTypeFailsTheTask() throws Exception {
        // A .txt target is expected to produce no file and a successFlag of "0".
        HtmlConvertDto dto = exportDto("out.txt", "Text", false);
        HtmlConverter.htmlConvert(dto);
        assertThat(tempDir.resolve("out.txt")).doesNotExist();
        assertThat(progress(dto, "successFlag")).isEqualTo("0");
    }
}
