/*
 * Runs the scheduled CRL update against the support site fixture and checks what it stores in
 * config and on disk. The first test builds libsign.zip with a single entry named CRL_NAME and
 * sets the zip's modification time, which the site reports as the CRL version. It then expects
 * crl.version to be that day as eight digits, crl.updateStatus to be "1", and the system CRL file
 * to hold the entry's text. The second test leaves a CRL in the auto-download file, removes the
 * user CRL and checks that the retry after a failed save copies the downloaded one into place.
 * Both tests write to the fixed paths of CrlUpgradeConstants, so they share those files.
 */
package com.huawei.support.icslite.business.preferences;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.preferences.constant.CrlUpgradeConstants;
import com.huawei.support.icslite.business.preferences.serviceimpl.CrlUpdateServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The scheduled CRL update fetches the site's libsign.zip when the site's crlVersion (the package's date)
 * is newer than the stored one, and keeps its CRL.
 */
class CrlUpdateStandInTest {
    @Test
    void newerCrlOfTheSiteIsFetchedAndKept() throws Exception {
        SupportSiteFixture.start();
        Path zip = SupportSiteFixture.data().resolve("crl/libsign.zip");
        // The crl folder may not exist yet in the site's data folder.
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // The entry must carry CRL_NAME; its text is what the system CRL file is expected to
            // hold after the update.
            out.putNextEntry(new ZipEntry(CrlUpgradeConstants.CRL_NAME));
            out.write("crl of 2026-12-01".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The version comes from this time: its calendar day at the +08:00 offset is what
        // crl.version is expected to read afterwards.
        Files.setLastModifiedTime(zip,
                FileTime.from(LocalDate.of(2026, 12, 1).atTime(12, 0).toInstant(ZoneOffset.ofHours(8))));

        CrlUpdateServiceHandler.getInstance().scheduleCrlUpdate();

        // The expected version is the zip's date written as year, month and day digits with no
        // separators.
        assertThat(ConfigServiceHandler.getInstance().get("crl.version")).isEqualTo("20261201");
        assertThat(ConfigServiceHandler.getInstance().get("crl.updateStatus")).isEqualTo("1");
        assertThat(Paths.get(CrlUpgradeConstants.SYS_CRL_FILE)).hasContent("crl of 2026-12-01");
    }

    @Test
    void retryAfterAFailedSaveKeepsTheDownloadedCrlWhenTheUserHasNone() throws Exception {
        SupportSiteFixture.start();
        Path auto = Paths.get(CrlUpgradeConstants.AUTO_DOWNLOAD_FILE);
        Files.createDirectories(auto.getParent());
        Files.write(auto, "downloaded crl".getBytes(StandardCharsets.UTF_8));
        // The retry is tested in the case where the user has no CRL of their own.
        Files.deleteIfExists(Paths.get(CrlUpgradeConstants.USER_CRL_FILE));

        // The retry takes the config info the handler reads itself.
        CrlUpdateServiceHandler.getInstance().synFailSecondUpdate(
                CrlUpdateServiceHandler.getInstance().getCrlConfigInfo(false));

        assertThat(Paths.get(CrlUpgradeConstants.SYS_CRL_FILE)).hasContent("downloaded crl");
        assertThat(ConfigServiceHandler.getInstance().get("crl.updateStatus")).isEqualTo("1");
    }
}
