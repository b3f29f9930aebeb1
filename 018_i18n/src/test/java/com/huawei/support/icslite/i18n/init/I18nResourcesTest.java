package com.huawei.support.icslite.i18n.init;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

/**
 * Message lookup for the configured language, from messages/&lt;appName&gt;_&lt;locale&gt; and the upgrader's messages/res.
 */
class I18nResourcesTest {
    private final I18nResources resources = I18nResources.INSTANCE;

    private static final String KEY = "common.help.lite.describe";

    private static final String ENGLISH = "ICS Lite is a client for browsing";

    private static final String CHINESE = "ICS Lite\u662f\u4e00\u6b3e";

    @Test
    void givesTheMessageOfTheConfiguredLanguageWithTheAppName() {
        resources.initResourceBundle("en", "ICS Lite");
        assertThat(resources.getValueByKey(KEY)).startsWith(ENGLISH);

        resources.initResourceBundle("zh", "ICS Lite");
        assertThat(resources.getValueByKey(KEY)).startsWith(CHINESE);
    }

    @Test
    void blankLanguageFallsBackToEnglishAndAnyOtherToChinese() {
        resources.initResourceBundle(" ", "ICS Lite");
        assertThat(resources.getValueByKey(KEY)).startsWith(ENGLISH);

        resources.initResourceBundle("fr", "ICS Lite");
        assertThat(resources.getValueByKey(KEY)).startsWith(CHINESE);
    }

    @Test
    void missingKeyOrBundleGivesEmptyTextOrKeepsTheLoadedBundle() {
        resources.initResourceBundle("zh", "ICS Lite");
        assertThat(resources.getValueByKey("no.such.key")).isEmpty();
        assertThat(resources.getValueByKey(" ")).isEmpty();

        resources.initResourceBundle("en", "NoSuchApp");
        assertThat(resources.getValueByKey(KEY)).startsWith("NoSuchApp\u662f\u4e00\u6b3e");
    }

    @Test
    void upgraderLoadsItsOwnBundleByLanguageOnly() {
        resources.initResourceBundle("zh");
        assertThat(resources.getValueByKey("upgrade.progressbar.gui.title")).isEqualTo("\u5347\u7ea7\u4e2d");

        resources.initResourceBundle("");
        assertThat(resources.getValueByKey("upgrade.progressbar.gui.title")).isEqualTo("Upgrading");
    }
}
