/*
 * Runs CertificateDaoHandler against a fresh Derby database built in a temporary folder. One test
 * walks the single certificate row from empty through add, read and update. It then wipes the
 * table and loads a row through addBatch, the entry point used when moving data. The other test
 * checks that createTb can be called again and that an update naming no row reports false. Both
 * tests share the one table, so the second must not depend on its contents.
 */
package com.huawei.support.icslite.certificate.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.db.SqlSessionFactorySingleton;
import com.huawei.support.icslite.certificate.dto.CertificateDo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The local certificate row in Derby through CertificateDaoHandler.
 */
class CertificateDaoHandlerTest {
    @BeforeAll
    static void createDatabase() throws Exception {
        // A new temporary folder per run means the table always starts empty, which the first
        // assertion relies on.
        Path root = Files.createTempDirectory("certificate-db");
        // Sends Derby's log file into the same temporary folder.
        System.setProperty("derby.stream.error.file", root.resolve("derby.log").toString());
        // The session factory must be built before createTb, because every DAO call opens its
        // sessions from this singleton.
        SqlSessionFactorySingleton.INSTANCE.buildSqlSessionFactory("spring/mybatis_config.xml", "", "", "",
            root + File.separator);
        CertificateDaoHandler.INSTANCE.createTb();
    }

    @Test
    void certificateIsAddedReadUpdatedAndReplacedByAMigration() {
        CertificateDaoHandler dao = CertificateDaoHandler.INSTANCE;
        // With no row stored, getCertificate gives null rather than an empty object.
        assertThat(dao.getCertificate()).isNull();
        assertThat(dao.addCertificate(certificate("cert-1", "key-1"))).isTrue();

        CertificateDo stored = dao.getCertificate();
        assertThat(stored.getCertificate()).isEqualTo("cert-1");
        // addCertificate fills in the last-modified time itself, as "yyyy-MM-dd HH:mm:ss"; the
        // object passed in had none.
        assertThat(stored.getLastModifyTime()).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");
        stored.setCertificate("cert-2");
        assertThat(dao.updateCertificate(stored)).isTrue();
        assertThat(dao.getCertificate().getCertificate()).isEqualTo("cert-2");

        dao.deleteAll();
        // addBatch returns the number of rows inserted, here 1 for a one-element list.
        assertThat(dao.addBatch(Collections.singletonList(certificate("old", "old-key")))).isEqualTo(1);
        assertThat(dao.getCertificate().getPrivateKey()).isEqualTo("old-key");
    }

    @Test
    void updateOfAMissingRowAndARepeatedCreateReportNoChange() {
        // A second createTb on an existing table must not throw.
        CertificateDaoHandler.INSTANCE.createTb();
        CertificateDo missing = certificate("c", "k");
        // No row has id -1, so the update matches nothing and must return false.
        missing.setId(-1);

        assertThat(CertificateDaoHandler.INSTANCE.updateCertificate(missing)).isFalse();
    }

    private static CertificateDo certificate(String certificate, String key) {
        CertificateDo certificateDo = new CertificateDo();
        certificateDo.setCertificate(certificate);
        certificateDo.setPrivateKey(key);
        return certificateDo;
    }
}
