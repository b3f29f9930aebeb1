/*
 * Exercises the preferences and home-page controllers, with Derby, the support site fixture and
 * the certificate table set up once for the class. Most tests save through a controller, reload
 * the settings from disk with ConfigInitHandler.init, and read the values back. They cover
 * start-up and login flags with the default home page, the proxy and how its password is kept and
 * masked, the system proxy, the network and certificate-check switches, followed product pages
 * fetched from the site, and picking a folder or file through a launcher script. Tests that change
 * the proxy or the network switches put them back in finally blocks, because these settings are
 * shared.
 */
package com.huawei.support.icslite.business.preferences;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.dbtest.DerbyFixture;
import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.common.dto.ProxyDto;
import com.huawei.support.icslite.business.common.serviceimpl.CertificateBusinessHandler;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkConnServiceHandler;
import com.huawei.support.icslite.business.common.serviceimpl.ProxyServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.FollowProductServiceHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.PreferencesServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.controller.preferences.HomePageConfigController;
import com.huawei.support.icslite.controller.preferences.PreferencesController;
import com.huawei.support.icslite.dto.RequestNetworkProxyDto;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Preferences through the controllers of the preferences page and the home-page settings: saved, then read
 * back after the settings are loaded again from disk.
 */
class PreferencesJobTest {
    /**
     * Created once and shared by all tests.
     */
    private static PreferencesController controller;

    @BeforeAll
    static void start() throws Exception {
        DerbyFixture.start();
        SupportSiteFixture.start();
        // The certificate table must exist before the certificate-check switch is saved.
        CertificateBusinessHandler.getInstance().createTb();
        // the home-page columns of the shipped settings (conf/icsLiteDefaultConfig.properties)
        ConfigServiceHandler.getInstance().set("home.switch.list", "fixedHomePageColumns,followProductColumns");
        controller = new PreferencesController();
    }

    @Test
    void languageStartUpAndHomePagePreferencesAreSavedAndReadBack() throws Exception {
        // "en" is expected as the configured language before anything is saved.
        assertThat(PreferencesServiceHandler.getInstance().getModelData().getLanguage()).isEqualTo("en");

        assertThat(controller.setAutoRun("1").getData()).isTrue();
        assertThat(controller.setAutoLogin("1").getData()).isTrue();
        assertThat(controller.setAutoLoginRemind("1").getData()).isTrue();
        HomePageConfigController homePage = new HomePageConfigController();
        // No home page has been saved yet, so this is still the first home page.
        assertThat(homePage.isFirstHomePage().getData()).isTrue();
        assertThat(homePage.saveHomePage("download").getData()).isTrue();
        // An unknown page name is not saved and gives null data.
        assertThat(homePage.saveHomePage("nowhere").getData()).isNull();

        ConfigInitHandler.getInstance().init();
        assertThat(controller.getIsAutoRun().getData()).isEqualTo("1");
        assertThat(controller.getIsAutoLogin().getData()).isEqualTo("1");
        // Although it was set to "1" above, the remind flag is expected to read false after the
        // reload.
        assertThat(PreferencesServiceHandler.getInstance().isAutoLoginRemind()).isFalse();
        assertThat(homePage.getDefaultHomePage().getData()).isEqualTo("download");
        // Once a home page has been saved, it is no longer the first home page.
        assertThat(homePage.isFirstHomePage().getData()).isFalse();
    }

    @Test
    void proxyPasswordIsKeptProtectedAndMaskedToThePage() throws Exception {
        // The finally block resets the proxy to type "0" so that later tests run without a proxy.
        try {
            // a fresh string, as the request body gives it: the handler wipes the plain text it encrypts
            assertThat(controller.saveProxy(proxy("2", String.valueOf("s3cret".toCharArray()))).getData().getPassword()).isEqualTo("******");
            // the page sends the mask back when the password is not changed
            controller.saveProxy(proxy("2", "******"));

            // The page gets the saved address, port and user, with the password masked.
            ProxyDto shown = controller.getProxy().getData();
            assertThat(shown).extracting("type", "address", "port", "username", "password")
                    .containsExactly("2", "proxy" + SupportSiteFixture.SUFFIX, "3128", "tester", "******");
            // Passing true gives the decrypted password, which proves that the masked save kept
            // the original one.
            assertThat(ProxyServiceHandler.getInstance().getProxyProperty(true).getPassword()).isEqualTo("s3cret");
            // The file under the app data path for "en" holds the user name but not the plain
            // password.
            String stored = Files.readString(Paths.get(String.valueOf(IcsCommonServiceHandler.getInstance()
                    .getSysAppDataPath()), "en", "networkConfig.properties"));
            assertThat(stored).contains("tester").doesNotContain("s3cret");
        } finally {
            controller.saveProxy(proxy("0", null));
        }
        // After the reset, only the type "0" remains.
        assertThat(controller.getProxy().getData().getType()).isEqualTo("0");
    }

    @Test
    void systemProxyIsTakenFromTheUsersSettings() {
        // the user's proxy on this machine (https_proxy, set by the build), as Windows' winhttp reports it
        assertThat(controller.getWindowsProxy().getData()).extracting("address", "port")
                .containsExactly("proxy" + SupportSiteFixture.SUFFIX, "3128");
    }

    @Test
    void networkAndCertificateSwitchesAreSaved() {
        try {
            // "0" closes the network connection at once.
            controller.networkOperate("0");
            assertThat(NetworkConnServiceHandler.getInstance().isClosed()).isTrue();
            controller.certVerifySwitchOperate("1");
            // Reloading shows that both switches were written to disk.
            ConfigInitHandler.getInstance().init();
            assertThat(NetworkConnServiceHandler.getInstance().getNetworkSwitchStatus()).isEqualTo("0");
            assertThat(NetworkConnServiceHandler.getInstance().getCertVerifySwitchStatus()).isEqualTo("1");
        } finally {
            // Both switches are restored even if an assertion fails, so other tests see the
            // network open.
            controller.certVerifySwitchOperate("0");
            controller.networkOperate("1");
        }
        assertThat(NetworkConnServiceHandler.getInstance().isClosed()).isFalse();
    }

    @Test
    void followedProductPagesAreFetchedFromTheSiteAndOnlyInstalledOnesListed(@TempDir Path downloads)
            throws Exception {
        // The zip holds one folder with an English index page, the file the resource path check
        // reads.
        Path zip = SupportSiteFixture.data().resolve("follow/wireless.zip");
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("wireless/"));
            out.putNextEntry(new ZipEntry("wireless/index_en.html"));
            out.write("<html>wireless</html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        ConfigServiceHandler.getInstance().set("system.ics.scene", "support");
        // The temp folder becomes the download folder so the test can show that fetching leaves it
        // empty.
        ConfigServiceHandler.getInstance().set("download.file.savepath", downloads.toString());
        // Products are saved as one string wrapped and separated by '#'; only wireless has a zip
        // on the site.
        controller.saveFollowProduct("#wireless#computing#");

        FollowProductServiceHandler.getInstance().updateFollowProductResource();
        ConfigInitHandler.getInstance().init();
        // "0" returns the list as saved; null returns only the products whose pages are installed,
        // here wireless alone.
        assertThat(controller.getFollowProducts("0").getData()).isEqualTo("#wireless#computing#");
        assertThat(controller.getFollowProducts(null).getData()).isEqualTo("#wireless#");
        assertThat(Paths.get(FollowProductServiceHandler.getInstance().getFollowProductResourcePath("wireless"),
                "index_en.html")).hasContent("<html>wireless</html>");
        // The stored publish time is the zip's modification time in epoch milliseconds, as a
        // string.
        assertThat(FollowProductServiceHandler.getInstance().getFollowProductPublishTime("wireless"))
                .isEqualTo(String.valueOf(Files.getLastModifiedTime(zip).toMillis()));
        // The pages were fetched without writing anything into the download folder.
        assertThat(downloads).isEmptyDirectory();
    }

    @Test
    void foldersAndFilesArePickedThroughTheLauncher() throws Exception {
        // the launcher's stand-in in the application root, with the path the user picks
        Path picked = Files.createDirectories(SupportSiteFixture.root().resolve("picked"));
        Path launcher = SupportSiteFixture.root().resolve("Startup.exe");
        // The script hands the chosen path to the stub in STARTUP_PICK_PATH and passes every
        // argument on.
        Files.writeString(launcher, "#!/bin/sh\nSTARTUP_PICK_PATH='" + picked + "' exec '" + Paths.get(
                System.getProperty("basedir", "."), "stubs/bin/Startup.exe").toAbsolutePath() + "' \"$@\"\n");
        // The script cannot be started unless it is executable.
        assertThat(launcher.toFile().setExecutable(true)).isTrue();

        assertThat(controller.chooseDirectory().getData()).isEqualTo(picked.toString());
        assertThat(controller.chooseFile().getData()).isEqualTo(picked.toString());
    }

    /**
     * With a null password only the type is set, which is how the proxy is reset to type "0".
     */
    private static RequestNetworkProxyDto proxy(String type, String password) {
        RequestNetworkProxyDto dto = new RequestNetworkProxyDto();
        dto.setType(type);
        if (password != null) {
            dto.setAddress("proxy" + SupportSiteFixture.SUFFIX);
            dto.setPort("3128");
            dto.setUsername("tester");
            dto.setPassword(password);
        }
        return dto;
    }
}
