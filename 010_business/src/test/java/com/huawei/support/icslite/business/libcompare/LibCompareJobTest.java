package com.huawei.support.icslite.business.libcompare;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.libcompare.service.impl.LibCompareBusinessHandler;
import com.huawei.support.icslite.business.libmanage.LibraryFixture;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Two versions of an HDX package compared as LibCompareController.getTwoNavi calls the handler: the
 * first call starts the compare sub-process, later calls return its result.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LibCompareJobTest {
    @BeforeAll
    static void loadVersions() throws Exception {
        Path libs = LibraryFixture.start().resolve("libs");
        LibraryFixture.load(LibraryFixture.hdx(libs, "CMP", "V1", "quokkaboard"),
            LibraryFixture.hdx(libs, "CMP", "V2", "wombatcable"));
    }

    @Test
    @Order(2)
    void twoVersionsAreCompared() throws Exception {
        LibCompareBusinessHandler handler = LibCompareBusinessHandler.getInstance();
        assertThat(handler.getTwoNavi("HDXCMP_V1_en", "HDXCMP_V2_en")).containsEntry("status", "10003");

        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        LibraryFixture.waitFor(() -> {
            result.set(handler.getTwoNavi("HDXCMP_V1_en", "HDXCMP_V2_en"));
            return result.get().containsKey("left");
        }, 60);
        assertThat(result.get()).containsEntry("status", "10000");
        // The first topic is paired with its counterpart; 2 marks a changed content.
        assertThat(result.get().get("left")).contains("\"name\":\"Install Guide\"",
            "\"targetTopicDocId\":\"HDXCMP_V2_en\"", "\"diffSurface\":\"2\"");
        assertThat(result.get().get("right")).contains("\"targetTopicDocId\":\"HDXCMP_V1_en\"");
    }

    @Test
    @Order(1)
    void unknownLibraryIsNotCompared() {
        // Checked before any compare is tracked: while one is, every other pair gets "10002".
        assertThat(LibCompareBusinessHandler.getInstance().getTwoNavi("HDXCMP_V1_en", "HDXNONE_V1_en"))
            .containsEntry("status", "20002");
    }
}
