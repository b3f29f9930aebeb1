/*
 * Loads two HDX libraries through LibraryFixture once for the class, then reads the navigation
 * tree, library name and topic source of one of them through the navigation and topic handlers.
 * The tests use doc ids of the form "HDX" + name + "_" + version + "_en", so READ and V1 give
 * HDXREAD_V1_en. Each library is built with its own marker word, so a topic's text shows which
 * package it came from. The last two tests drive the navigation path handler directly. One
 * rebuilds navigation from a profile whose document does not exist. The other writes numbered
 * navigation files by hand.
 */
package com.huawei.support.icslite.business.hdx;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.adapter.storage.adapter.IcsLiteStorageAdapter;
import com.huawei.support.icscbb.hdx.common.navi.constant.NaviHdxConstants;
import com.huawei.support.icscbb.hdx.common.navi.dto.NaviBaseDo;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviHandler;
import com.huawei.support.icslite.business.hdx.navi.handle.HdxNaviPathHandle;
import com.huawei.support.icslite.business.hdx.navi.service.impl.HdxNaviBusinessHandler;
import com.huawei.support.icslite.business.hdx.topic.service.impl.HdxTopicBusinessHandler;
import com.huawei.support.icslite.business.libmanage.LibraryFixture;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The navigation tree and a topic of a loaded HDX library, as HdxNaviViewController and
 * HdxTopicViewController call the handlers.
 */
class HdxReadJobTest {
    /**
     * Doc id of the READ library, passed both as the library and as the topic's owner in the topic
     * calls.
     */
    private static final String DOC_ID = "HDXREAD_V1_en";

    @BeforeAll
    static void loadLibraries() throws Exception {
        // The fixture root is started first, and the libraries are built under its libs folder.
        Path libs = LibraryFixture.start().resolve("libs");
        LibraryFixture.load(LibraryFixture.hdx(libs, "READ", "V1", "quokkaboard"),
            LibraryFixture.hdx(libs, "OTHER", "V1", "wombat"));
    }

    @Test
    void navigationTreeAndTopicOfTheLibraryOpen() throws Exception {
        assertThat(HdxNaviBusinessHandler.getInstance().getInitNavis(DOC_ID, ""))
            .contains("Install Guide", "Routing");
        assertThat(HdxTopicBusinessHandler.getInstance().getHdx(DOC_ID).getLibName()).isEqualTo("Router Guide");

        // DOC_ID is passed twice, so the topic is asked for through its own library;
        // try-with-resources closes the stream.
        try (InputStream topic = HdxTopicBusinessHandler.getInstance()
            .getTopicSourceStream(DOC_ID, DOC_ID, "resources/en/install.html")) {
            assertThat(new String(topic.readAllBytes(), StandardCharsets.UTF_8)).contains("quokkaboard");
        }
    }

    /**
     * The second id names the OTHER library, which is loaded, yet asking for its topic through
     * READ gives null instead of a stream.
     */
    @Test
    void topicOfAnotherLibraryIsNotServedThroughThisOne() throws Exception {
        assertThat(HdxTopicBusinessHandler.getInstance()
            .getTopicSourceStream(DOC_ID, "HDXOTHER_V1_en", "resources/en/install.html")).isNull();
    }

    @Test
    void navigationOfAnUnknownLibraryIsAStatusCode() {
        // An unknown id yields one of three short status strings instead of a tree.
        assertThat(HdxNaviBusinessHandler.getInstance().getInitNavis("HDXNONE_V1_en", "")).isIn("1", "2", "3");
    }

    /**
     * Waits, with a limit of 60, until OTHER's tree holds its first topic, and only then reads its
     * current file. The profile's doc path names a file that does not exist, so the rebuild into
     * the next numbered file has nothing to read. After the rebuild, the old file still exists and
     * is still reported as current.
     */
    @Test
    void aFailedNavigationRebuildKeepsTheWorkingFile() throws Exception {
        String docId = "HDXOTHER_V1_en";
        LibraryFixture.waitFor(
            () -> String.valueOf(HdxNaviBusinessHandler.getInstance().get(docId)).contains("Install Guide"), 60);
        String current = HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId);
        NaviBaseDo profile = new NaviBaseDo();
        profile.setDocId(docId);
        profile.setDocPath(current + ".moved.hdx");

        HdxNaviHandler.getInstance().initNaviProcess(HdxNaviPathHandle.getInstance().getNewXmlPath(docId), null,
            profile, new ArrayList<>(), HdxNaviHandler.HdxLibType.BASE);

        assertThat(new File(current)).exists();
        assertThat(HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId)).isEqualTo(current);
    }

    /**
     * The folder holds newnavi.xml plus newnavi1.xml to newnavi12.xml. The current file is the
     * highest number, 12, not the unnumbered file, and not newnavi9, which would come last in text
     * order. The new path is one more, 13.
     */
    @Test
    void theHighestNumberedNavigationFileIsTheCurrentOne() throws Exception {
        String docId = "HDXNUMBERED_V1_en";
        // Formats the navigation folder of this doc id under the storage adapter's navigation
        // root.
        Path nav = Files.createDirectories(Path.of(String.format(Locale.ENGLISH, NaviHdxConstants.NAVI_PATH_PRE,
            IcsLiteStorageAdapter.INSTANCE.getNavPath(), docId)));
        Files.writeString(nav.resolve("newnavi.xml"), "<topics/>");
        for (int number = 1; number <= 12; number++) {
            Files.writeString(nav.resolve("newnavi" + number + ".xml"), "<topics/>");
        }

        assertThat(HdxNaviPathHandle.getInstance().getCurrentXmlPath(docId)).endsWith(File.separator + "newnavi12.xml");
        assertThat(HdxNaviPathHandle.getInstance().getNewXmlPath(docId)).endsWith(File.separator + "newnavi13.xml");
    }
}
