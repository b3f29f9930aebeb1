package com.huawei.support.icslite.business.upgrade;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.upgrade.serviceimpl.UpgradeBusinessHandler;
import com.huawei.support.icslite.upgrade.dto.UpgradeInfoDto;

import org.junit.jupiter.api.Test;

/**
 * The upgrade check against the stand-in: the url data is refreshed from the site, then the site's version
 * file is compared with the installed version (conf/softwareVersion.xml says 1.0).
 */
class UpgradeCheckStandInTest {
    @Test
    void upgradeCheckReportsTheNewerVersionOfTheSite() throws Exception {
        SupportSiteFixture.start();
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("upgrade/upgradeJson.json"),
                "{\"clientVersion\":\"2.0\",\"clientReleaseNotesHtml\":\"<p>2.0</p>\",\"autoUpgrade\":\"1\"}");

        UpgradeInfoDto info = UpgradeBusinessHandler.getInstance().checkUpgradeInfo();

        assertThat(info.getCheckError()).isEqualTo("0");
        assertThat(info.isChanged()).isTrue();
        assertThat(info.getNextVersion()).isEqualTo("2.0");
        assertThat(info.getReleaseNote()).isEqualTo("<p>2.0</p>");
    }
}
