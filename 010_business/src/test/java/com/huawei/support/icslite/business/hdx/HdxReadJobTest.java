package com.huawei.support.icslite.business.hdx;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.hdx.navi.service.impl.HdxNaviBusinessHandler;
import com.huawei.support.icslite.business.hdx.topic.service.impl.HdxTopicBusinessHandler;
import com.huawei.support.icslite.business.libmanage.LibraryFixture;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The navigation tree and a topic of a loaded HDX library, as HdxNaviViewController and
 * HdxTopicViewController call the handlers.
 */
class HdxReadJobTest {
    private static final String DOC_ID = "HDXREAD_V1_en";

    @BeforeAll
    static void loadLibraries() throws Exception {
        Path libs = LibraryFixture.start().resolve("libs");
        LibraryFixture.load(LibraryFixture.hdx(libs, "READ", "V1", "quokkaboard"),
            LibraryFixture.hdx(libs, "OTHER", "V1", "wombat"));
    }

    @Test
    void navigationTreeAndTopicOfTheLibraryOpen() throws Exception {
        assertThat(HdxNaviBusinessHandler.getInstance().getInitNavis(DOC_ID, ""))
            .contains("Install Guide", "Routing");
        assertThat(HdxTopicBusinessHandler.getInstance().getHdx(DOC_ID).getLibName()).isEqualTo("Router Guide");

        try (InputStream topic = HdxTopicBusinessHandler.getInstance()
            .getTopicSourceStream(DOC_ID, DOC_ID, "resources/en/install.html")) {
            assertThat(new String(topic.readAllBytes(), StandardCharsets.UTF_8)).contains("quokkaboard");
        }
    }

    @Test
    void topicOfAnotherLibraryIsNotServedThroughThisOne() throws Exception {
        assertThat(HdxTopicBusinessHandler.getInstance()
            .getTopicSourceStream(DOC_ID, "HDXOTHER_V1_en", "resources/en/install.html")).isNull();
    }

    @Test
    void navigationOfAnUnknownLibraryIsAStatusCode() {
        assertThat(HdxNaviBusinessHandler.getInstance().getInitNavis("HDXNONE_V1_en", "")).isIn("1", "2", "3");
    }
}
