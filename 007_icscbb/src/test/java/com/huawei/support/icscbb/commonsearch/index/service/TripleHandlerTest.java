/*
 * Points TripleHandler.process at an archive path that does not exist and expects it to report
 * false instead of throwing.
 */
package com.huawei.support.icscbb.commonsearch.index.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.commonsearch.index.entity.TripleInfo;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TripleHandlerTest {
    @TempDir
    Path tempDir;

    @Test
    void archiveThatCannotBeReadIsReportedAsFailure() {
        TripleInfo tripleInfo = new TripleInfo();
        tripleInfo.setDocId("T1").setPath(tempDir.resolve("missing.zip").toString())
            .setIndexDir(tempDir.resolve("index").toString()).setLanguage("en");

        assertThat(new TripleHandler().process(tripleInfo)).isFalse();
    }
}
