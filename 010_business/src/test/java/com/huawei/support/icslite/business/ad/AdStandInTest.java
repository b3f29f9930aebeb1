/*
 * Checks the ad read from the stub site's English ad file: it is shown when its version differs
 * from the running one and hidden when they match.
 */
package com.huawei.support.icslite.business.ad;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.ad.dto.AdInfo;
import com.huawei.support.icslite.business.ad.service.impl.AdBusinessHandler;
import com.huawei.support.icslite.business.common.SupportSiteFixture;

import org.junit.jupiter.api.Test;

/**
 * The ad of the stand-in's ads/ad_en.json is shown unless it is the running version's (1.0).
 */
class AdStandInTest {
    @Test
    void adOfTheSiteIsShownUnlessItIsForTheRunningVersion() throws Exception {
        SupportSiteFixture.start();
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("ads/ad_en.json"),
                "{\"version\":\"2.0\",\"announcementText\":\"Version 2.0 is out\"}");
        assertThat(AdBusinessHandler.getInstance().getAdInfo()).map(AdInfo::getAnnouncementText)
                .contains("Version 2.0 is out");

        // Rewriting the same file to the running version 1.0 makes getAdInfo return empty, so the
        // file is read again after the rewrite rather than kept from the first call.
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("ads/ad_en.json"), "{\"version\":\"1.0\"}");
        assertThat(AdBusinessHandler.getInstance().getAdInfo()).isEmpty();
    }
}
