/*
 * Checks the settings, statement texts and message bundles the program reads at start, using a
 * copy of the shipped application root. That copy is prepared once by ShippedAppRoot.start before
 * any test runs. One test compares the shipped defaults file with the merged user file under
 * userdata. Another loads the bundles through a loader without a parent, so only the shipped
 * classes are seen, and compares keys and placeholders between English and Chinese.
 */
package com.huawei.support.icslite.resources;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.properties.PropertiesUtils;
import com.huawei.support.icslite.business.preferences.serviceimpl.StatementServiceHandler;
import com.huawei.support.icslite.common.service.impl.IcsCommonServiceHandler;
import com.huawei.support.icslite.config.service.impl.ConfigServiceHandler;
import com.huawei.support.icslite.config.service.impl.CustomizeConfigServiceHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped settings, statements and message bundles as the program reads them at its start.
 */
class ShippedSettingsTest {
    private static Path root;

    @BeforeAll
    static void start() throws Exception {
        root = ShippedAppRoot.start();
    }

    @Test
    void startReadsTheShippedDefaultsAndKeepsEveryKey() throws IOException {
        ConfigServiceHandler config = ConfigServiceHandler.getInstance();
        // The values come from the shipped defaults read during ConfigInitHandler.init, not from
        // any test-only file.
        assertThat(config.get("system.http.port")).isEqualTo("41234");
        assertThat(config.get("system.open.httpIpInfo")).isEqualTo("127.0.0.1");
        assertThat(CustomizeConfigServiceHandler.getInstance().getAppName()).isEqualTo("ICS Lite");
        assertThat(CustomizeConfigServiceHandler.getInstance().checkIncludeSchedule("UEMREPORTSCHEDULE")).isTrue();
        // every shipped default passes the key and value checks, so the merged user file holds them all
        Properties shipped = load(root.resolve("conf/icsLiteDefaultConfig.properties"));
        // The user file is read from the userdata folder that ShippedAppRoot creates before it
        // runs the config initialisation.
        Properties merged = load(root.resolve("userdata/icsLiteConfig.properties"));
        // Each shipped key must be present with the same value; the merged file may hold extra
        // keys without failing.
        assertThat(merged).containsAllEntriesOf(shipped);
        assertThat(config.getUemReportConfig("lib.compare")).isNotBlank();
    }

    @Test
    void versionAndStatementsAreReadFromConf() {
        assertThat(IcsCommonServiceHandler.getInstance().getAppVersion()).isEqualTo("1.0.0");
        assertThat(StatementServiceHandler.getInstance().getCopyRightContent())
            .contains("2026-01-01 - 2026").contains("mailto:feedback@vendor.example?").doesNotContain("[");
        assertThat(StatementServiceHandler.getInstance().getPrivacyContent()).contains("feedback@vendor.example");
    }

    @Test
    void scheduleTimingsAreNumbers() {
        // The timings are loaded by resource name from the classpath, not from the copied
        // application root.
        Properties timings = PropertiesUtils.getPropertiesByResourceName("schedule-configure.properties");
        for (String key : new String[] {"indexInitialDelay", "indexFixedRate", "dayInitialDelay", "dayFixedRate",
            "uemReportInitialDelay", "uemReportFixedRate"}) {
            // A missing key gives null and an unparsable value throws NumberFormatException;
            // either one fails the test, and so do zero and negative values.
            assertThat(Long.parseLong(timings.getProperty(key))).as(key).isPositive();
        }
    }

    @Test
    void messageResolvesInBothLanguagesAndBundlesMatch() throws IOException {
        // A null parent leaves only the bootstrap loader, so the bundles can come only from the
        // code location of I18nResources and a test resource cannot shadow them.
        ClassLoader shipped = new URLClassLoader(
            new URL[] {I18nResources.class.getProtectionDomain().getCodeSource().getLocation()}, null);
        ResourceBundle en = ResourceBundle.getBundle("messages/ICS Lite", Locale.US, shipped);
        ResourceBundle zh = ResourceBundle.getBundle("messages/ICS Lite", Locale.CHINA, shipped);
        assertThat(en.getString("common.preference.title")).isEqualTo("Preferences");
        assertThat(zh.getString("common.preference.title")).isEqualTo("\u504f\u597d\u8bbe\u7f6e");
        // Equal key sets mean no message exists in only one language.
        assertThat(zh.keySet()).isEqualTo(en.keySet());
        for (String key : Collections.list(en.getKeys())) {
            // The placeholder sequences must match in order: "Open %1$s in {0}" yields "%1$s{0}",
            // so the translation must yield exactly the same string.
            assertThat(placeholders(zh.getString(key))).as(key).isEqualTo(placeholders(en.getString(key)));
        }
        ResourceBundle upgraderZh = ResourceBundle.getBundle("messages/res", Locale.CHINA, shipped);
        assertThat(upgraderZh.keySet()).isEqualTo(ResourceBundle.getBundle("messages/res", Locale.US, shipped).keySet());
    }

    /**
     * Concatenates the tokens %s, %N$s and {N} in order of appearance, where N is a single digit
     * only; "{10}" and "%10$s" are not matched, and text without tokens gives "".
     */
    private static String placeholders(String text) {
        StringBuilder found = new StringBuilder();
        Matcher matcher = Pattern.compile("%(\\d\\$)?s|\\{\\d}").matcher(text);
        while (matcher.find()) {
            found.append(matcher.group());
        }
        return found.toString();
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
