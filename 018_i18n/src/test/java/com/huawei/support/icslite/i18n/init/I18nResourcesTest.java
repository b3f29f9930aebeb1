package com.huawei.support.icslite.i18n.init;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Message lookup for the configured language, from messages/&lt;appName&gt;_&lt;locale&gt; and the upgrader's messages/res.
 */
class I18nResourcesTest {
    private final I18nResources resources = I18nResources.INSTANCE;

    @Test
    void givesTheMessageOfTheConfiguredLanguageWithTheAppName() {
        resources.initResourceBundle("en", "ICS Lite");
        assertThat(resources.getValueByKey("home.title")).isEqualTo("Welcome to ICS Lite");

        resources.initResourceBundle("zh", "ICS Lite");
        assertThat(resources.getValueByKey("home.title")).isEqualTo("\u6b22\u8fce\u4f7f\u7528ICS Lite");
    }

    @Test
    void blankLanguageFallsBackToEnglishAndAnyOtherToChinese() {
        resources.initResourceBundle(" ", "ICS Lite");
        assertThat(resources.getValueByKey("home.title")).isEqualTo("Welcome to ICS Lite");

        resources.initResourceBundle("fr", "ICS Lite");
        assertThat(resources.getValueByKey("home.title")).startsWith("\u6b22\u8fce");
    }

    @Test
    void missingKeyOrBundleGivesEmptyTextOrKeepsTheLoadedBundle() {
        resources.initResourceBundle("zh", "ICS Lite");
        assertThat(resources.getValueByKey("home.only.en")).isEmpty();
        assertThat(resources.getValueByKey("no.such.key")).isEmpty();
        assertThat(resources.getValueByKey(" ")).isEmpty();

        resources.initResourceBundle("en", "NoSuchApp");
        assertThat(resources.getValueByKey("home.title")).startsWith("\u6b22\u8fce");
    }

    @Test
    void upgraderLoadsItsOwnBundleByLanguageOnly() {
        resources.initResourceBundle("zh");
        assertThat(resources.getValueByKey("upgrade.progressbar.gui.title")).isEqualTo("\u5347\u7ea7\u4e2d");

        resources.initResourceBundle("");
        assertThat(resources.getValueByKey("upgrade.progressbar.gui.title")).isEqualTo("Upgrading");
    }
}
