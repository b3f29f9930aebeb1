/*
 * Builds a small ICS package zip in a per-test folder and lays out an application root with
 * SubProcessLayout. It then starts the index sub-process from the command SystemCommandUtils
 * builds for that layout. The library to index is written as JSON to the process's standard input.
 * The test waits for exit code 0 and counts the hits for one word in the index folder the
 * sub-process wrote. After each test the class path links are removed before JUnit clears the
 * folder.
 */
package com.huawei.support.icslite.business.index.common;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson2.JSON;
import com.huawei.support.icscbb.commonsearch.index.entity.HwIcsLibDo;
import com.huawei.support.icscbb.commonsearch.index.entity.IndexConfigDo;
import com.huawei.support.icscbb.commonsearch.index.util.IndexDirHelper;
import com.huawei.support.icscbb.commonsearch.lucene.search.dto.SearchField;
import com.huawei.support.icscbb.commonsearch.search.component.SearchProcessor;
import com.huawei.support.icscbb.commonsearch.search.entity.LibSearchParam;
import com.huawei.support.icscbb.util.sys.SystemCommandUtils;
import com.huawei.support.icslite.business.index.process.IcsIndexSubProcess;
import com.huawei.support.icslite.business.index.process.helper.ProcessHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ICS index sub-process started as IcsIndexHdxFileTask starts it: the command of
 * SystemCommandUtils.getProcessArgs with the jre/bin/icslite_index launcher of the layout
 * (009_icslite/src/main/approot), the task as JSON on its standard input.
 */
class IndexSubProcessLaunchTest {
    /**
     * Prefix of the metadata and map entries inside the package; the topic page itself sits under
     * resources/en instead.
     */
    private static final String INFO = "resources/infocenter_service/";

    /**
     * Per-test folder holding the package, the index root and the application root.
     */
    @TempDir
    Path tempDir;

    /**
     * If a test fails before layOut, the lib folder does not exist and removeLinks deletes
     * nothing.
     */
    @AfterEach
    void removeClassPathLinks() throws IOException {
        SubProcessLayout.removeLinks(tempDir.resolve("app"));
    }

    /**
     * Each map entry becomes one zip entry of UTF-8 bytes, written in the map's iteration order.
     * Try-with-resources closes the ZipOutputStream before the file stream, and closing the zip
     * stream is what writes the archive's central directory.
     */
    private static Path zip(Path file, Map<String, String> entries) throws Exception {
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /**
     * Searches the t_content field of one index folder in English, for page 1 of 10 results, and
     * returns the total hit count rather than the hits.
     */
    private static int count(String indexDir, String text) throws Exception {
        LibSearchParam param = new LibSearchParam();
        param.setLang("en");
        param.setPageIndex(1);
        param.setPageSize(10);
        param.setSearchText(text);
        param.setSearchFields(List.of(new SearchField("t_content", 1, true)));
        return SearchProcessor.getResultCount(param, Collections.singletonList(indexDir), "libtasktype");
    }

    @Test
    void indexSubProcessBuildsTheIndexOfAPackage() throws Exception {
        // A LinkedHashMap keeps the entries in the zip in the order they are put.
        Map<String, String> entries = new LinkedHashMap<>();
        // The entries tie together: pid1 is declared here, topic t1 points to en/intro.html, the
        // map lists t1 under pid1, and the page holds the one word that is searched for.
        entries.put(INFO + "metadata/pid_meta.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pids>"
            + "<pid id=\"pid1\" name=\"Router Manual\"><property key=\"Model\" value=\"R1\"/></pid></pids>");
        entries.put(INFO + "metadata/topic_meta.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>"
            + "<topic id=\"t1\" name=\"Intro\"><content url=\"en/intro.html\"/></topic></topics>");
        entries.put(INFO + "map/pid1.xml",
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics><topic id=\"t1\" name=\"Intro\"/></topics>");
        entries.put("resources/en/intro.html", "<html><head><meta charset=\"utf-8\"><title>Intro</title></head>"
            + "<body><h1>Intro</h1><p>Attach the flamingo bracket.</p></body></html>");
        Path pkg = zip(tempDir.resolve("a.hwics"), entries);
        Path indexRoot = tempDir.resolve("index");
        // A "create" task for pid1 only, in English; the index folder is the root that the
        // sub-process writes under.
        HwIcsLibDo lib = new HwIcsLibDo().setPids(List.of("pid1")).setTaskType("create").setSoftVersion("");
        lib.setDocId("D1").setLibId("P1").setLibV("V1").setPath(pkg.toString()).setIndexDir(indexRoot.toString())
            .setIndexLang("en").setLanguage("en").setIndexConfigDo(new IndexConfigDo());
        Path appRoot = tempDir.resolve("app");
        // The class comes back loaded by the layout's own class loader and is passed to
        // getProcessArgs below.
        Class<?> subProcess = SubProcessLayout.layOut(appRoot, "icslite_index", IcsIndexSubProcess.class);

        // Path of the launcher copied into the layout, passed as the java executable of the
        // command.
        String javaBin = appRoot.resolve("jre") + File.separator + "bin" + File.separator + "icslite_index";
        List<String> cmdList = SystemCommandUtils.getProcessArgs(subProcess, javaBin,
            List.of("-XX:+HeapDumpOnOutOfMemoryError"), new ArrayList<>(), IndexProgressHelper.EXCLUDE_JAR_LIST);
        Process process = new ProcessBuilder(cmdList).start();
        // The sub-process reads its task from standard input, so the JSON is written there right
        // after start.
        ProcessHelper.writeArg(process, JSON.toJSONString(lib));

        // waitFor must give 0 within two minutes, and exitValue confirms that the process really
        // finished with 0.
        assertThat(SystemCommandUtils.waitFor(process, 2, TimeUnit.MINUTES)).isZero();
        assertThat(process.exitValue()).isZero();
        // The sub index folder for D1, an empty version and "create" is appended to the root; the
        // single topic gives exactly one hit.
        assertThat(count(indexRoot + IndexDirHelper.getSubIndexDir("D1", "", "create"), "flamingo")).isEqualTo(1);
    }
}
