/*
 * Builds HWICS zip packages from one template (profile, pid metadata, topic metadata, one pid map
 * and two pages), runs IcsContentParseService.parseHwicsIntoXml on them, and checks the return
 * code and the XML file written. Zero is expected on success. Each other test pins the non-zero
 * code returned for a blank path, a missing package, a profile without a project id and a package
 * without pid metadata. Only topics listed in the pid's map are expected in the output, even when
 * the topic metadata names more.
 */
package com.huawei.support.icscbb.contentparse;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.commonsearch.TestPackages;
import com.huawei.support.icscbb.contentparse.service.IcsContentParseService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parses a small HWICS package's pid and topic metadata into the search xml.
 */
class IcsContentParseServiceTest {
    private static final String INFO = "resources/infocenter_service/";

    @TempDir
    Path tempDir;

    /**
     * t2 has topic metadata and its own page but is missing from map/pid1.xml; an empty projectId
     * leaves an empty projectid element in profile.xml.
     */
    private Map<String, String> packageEntries(String projectId) {
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(INFO + "profile.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><profile><projectid>" + projectId
            + "</projectid><resourcelibname>Router Docs</resourcelibname><issuedate>2024-03-01</issuedate>"
            + "<language>en</language></profile>");
        entries.put(INFO + "metadata/pid_meta.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><pids>"
            + "<pid id=\"pid1\" name=\"Router Manual\"/></pids>");
        entries.put(INFO + "metadata/topic_meta.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>"
            + "<topic id=\"t1\" name=\"Intro\"><content url=\"en/intro.html\"/></topic>"
            + "<topic id=\"t2\" name=\"Other\"><content url=\"en/other.html\"/></topic></topics>");
        entries.put(INFO + "map/pid1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>"
            + "<topic id=\"t1\" name=\"Intro\"/></topics>");
        entries.put("resources/en/intro.html", TestPackages.html("Intro", "Connect the console cable first."));
        entries.put("resources/en/other.html", TestPackages.html("Other", "Not in the pid."));
        return entries;
    }

    @Test
    void pidAndTopicMetadataAreWrittenToTheSearchXml() throws Exception {
        Path pkg = TestPackages.zip(tempDir.resolve("a.hwics"), packageEntries("P100"));
        Path out = tempDir.resolve("out.xml");

        // "/ctx" is expected at the front of the per-language link written into the XML.
        assertThat(IcsContentParseService.parseHwicsIntoXml(pkg.toString(), out.toString(), "/ctx")).isZero();

        String xml = Files.readString(out, StandardCharsets.UTF_8);
        // The link's ampersands appear as &amp; because the output is XML, and {docid} stays a
        // literal placeholder.
        assertThat(xml).contains("<projectid>P100</projectid>", "<lang>en</lang>",
            "<pidId>pid1</pidId>", "<pidName>Router Manual</pidName>", "<topicId>t1</topicId>",
            "<topicName>Intro</topicName>", "Connect the console cable first.",
            "/ctx/carrierics/hwics.do?from=prettysearch&amp;nid={docid}&amp;lang=en");
        // Topics outside the pid's map are not written.
        assertThat(xml).doesNotContain("t2", "Not in the pid.");
    }

    @Test
    void blankOrMissingPackageIsRejected() {
        // A blank path and a path to a file that does not exist are each expected to return their
        // own code.
        assertThat(IcsContentParseService.parseHwicsIntoXml(" ", "x.xml", "")).isEqualTo(20100001);
        assertThat(IcsContentParseService.parseHwicsIntoXml(tempDir.resolve("none.hwics").toString(),
            tempDir.resolve("x.xml").toString(), "")).isEqualTo(20100002);
    }

    @Test
    void packageWithoutProjectIdStopsTheChain() throws Exception {
        Path pkg = TestPackages.zip(tempDir.resolve("b.hwics"), packageEntries(""));
        Path out = tempDir.resolve("b.xml");
        // The package is rejected before any output is written, so the file must not exist.
        assertThat(IcsContentParseService.parseHwicsIntoXml(pkg.toString(), out.toString(), "")).isEqualTo(21100001);
        assertThat(out).doesNotExist();
    }

    @Test
    void packageWithoutPidMetaIsRejected() throws Exception {
        // The map is a fresh LinkedHashMap, so one entry can be removed while the rest of the
        // package stays as in the success case.
        Map<String, String> entries = packageEntries("P1");
        entries.remove(INFO + "metadata/pid_meta.xml");
        Path pkg = TestPackages.zip(tempDir.resolve("c.hwics"), entries);
        assertThat(IcsContentParseService.parseHwicsIntoXml(pkg.toString(),
            tempDir.resolve("c.xml").toString(), "")).isEqualTo(21500004);
    }
}
