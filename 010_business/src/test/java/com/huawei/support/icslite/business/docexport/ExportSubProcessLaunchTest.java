/*
 * Builds a one-topic HDX archive and an HtmlConvertDto describing a PDF save, lays out a launcher
 * directory through SubProcessLayout, and starts ExportSubProcess as a separate JVM on the class
 * path that SystemCommandUtils builds. The child receives the task only as JSON written to its
 * standard input after start. The outcome is read from the exit code, the successFlag entry of the
 * progress file and the text of the saved PDF. The links the layout creates under app are removed
 * after each test.
 */
package com.huawei.support.icslite.business.docexport;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.convert.dto.HtmlConvertDto;
import com.huawei.support.icscbb.convert.dto.HtmlDocumentDto;
import com.huawei.support.icscbb.convert.util.ProgressPropertyUtils;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.docexport.helper.ExportProcessHelper;
import com.huawei.support.icslite.business.docexport.process.ExportSubProcess;
import com.huawei.support.icslite.business.index.common.SubProcessLayout;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The export sub-process started as ExportTask starts it: the command of
 * SystemCommandUtils.getProcessArgs with the jre/bin/icslite_export.exe launcher of the layout
 * (009_icslite/src/main/approot), the convert task as JSON on its standard input, the saved file and
 * the progress file as the parent reads them.
 */
class ExportSubProcessLaunchTest {
    /**
     * A fresh directory for each test; it holds the archive, the convert working directory, the
     * launcher layout, the child's log and the saved PDF.
     */
    @TempDir
    Path tempDir;

    /** The jars ExportTask leaves off the sub-process class path. */
    private abstract static class Launch extends ExportProcessHelper {
        static final List<String> EXCLUDES = EXCLUDE_JAR_LIST;
    }

    @AfterEach
    void removeClassPathLinks() throws IOException {
        SubProcessLayout.removeLinks(tempDir.resolve("app"));
    }

    @Test
    void exportSubProcessSavesTheTopicsAsPdf() throws Exception {
        Path pkg = tempDir.resolve("lib.hdx");
        try (OutputStream out = Files.newOutputStream(pkg); ZipOutputStream zip = new ZipOutputStream(out)) {
            // The entry name is the same string passed as the topic path to HtmlDocumentDto below.
            zip.putNextEntry(new ZipEntry("resources/en/intro.html"));
            zip.write(("<html><head><title>Intro</title></head><body><h1>Intro</h1>"
                + "<p>Fit the flamingo bracket.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Path temp = Files.createDirectories(tempDir.resolve("convert"));
        // The child reports into this properties file, which is initialised before launch so that
        // successFlag can be read afterwards.
        String progressFile = temp + "/progress.properties";
        Path saveFile = tempDir.resolve("Router Guide.pdf");
        HtmlConvertDto dto = new HtmlConvertDto().setZipFilePath(pkg.toString()).setTempDirectory(temp + "/")
            .setSaveFileName(saveFile.toString()).setLang("en").setTaskType("pid").setFileName("Router Guide")
            .setProductName("Router").setProductVersion("V1").setIssueDate("2026-01-01")
            .setDocumentDtoList(Collections.singletonList(
                new HtmlDocumentDto(pkg.toString(), "1", "Intro", "resources/en/intro.html")));
        assertThat(ProgressPropertyUtils.initConvertProgressProperty(progressFile, "1")).isTrue();
        // Creates jre/bin/icslite_export.exe under app for the command below and returns the class
        // the child runs.
        Class<?> subProcess = SubProcessLayout.layOut(tempDir.resolve("app"), "icslite_export.exe",
            ExportSubProcess.class);

        String exe = tempDir.resolve("app/jre/bin/icslite_export.exe").toString();
        // Passes the -Xmx512m JVM option, no further arguments, and the jar names to leave off the
        // child's class path.
        List<String> cmdList = SystemCommandUtils.getProcessArgs(subProcess, exe, List.of("-Xmx512m"),
            new ArrayList<>(), Launch.EXCLUDES);
        // Standard error is merged into out.log, so a failing child leaves one log in the temp
        // directory.
        Process process = new ProcessBuilder(cmdList).redirectErrorStream(true)
            .redirectOutput(tempDir.resolve("out.log").toFile()).start();
        // Written only after start, because the child reads its task from standard input.
        ProcessHelper.writeArg(process, JSON.toJSONString(dto));

        // waitFor returns the exit code within three minutes; it must be zero before the progress
        // file is checked.
        assertThat(SystemCommandUtils.waitFor(process, 3, TimeUnit.MINUTES)).isZero();
        assertThat(ProgressPropertyUtils.getConvertProgressByProperty(progressFile, "successFlag")).isEqualTo("1");
        // The saved PDF must contain both the file name and the paragraph text of the single
        // topic.
        try (PDDocument pdf = Loader.loadPDF(saveFile.toFile())) {
            assertThat(new PDFTextStripper().getText(pdf)).contains("Router Guide", "Fit the flamingo bracket.");
        }
    }
}
