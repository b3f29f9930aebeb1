package com.huawei.support.icslite.business.preferences;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.preferences.serviceimpl.StatementServiceHandler;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The privacy statement agreement is recorded on the stand-in with the statement version it answered.
 */
class PrivacyStatementStandInTest {
    @Test
    void agreementIsRecordedOnTheSite() throws Exception {
        SupportSiteFixture.start();
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("privacy/statement.properties"), "version=3\n");

        try {
            StatementServiceHandler.getInstance().addOrUpdatePrivacy("1");
        } catch (LinkageError windowsOnly) {
            // after the site has answered, the local copy is saved DPAPI-encrypted (Windows only)
        }

        Properties record = new Properties();
        try (InputStream in = Files.newInputStream(SupportSiteFixture.data().resolve("privacy/record.properties"))) {
            record.load(in);
        }
        assertThat(record).containsEntry("status", "1").containsEntry("statementVersion", "3")
                .containsEntry("clientVersion", "1.0");
    }
}
