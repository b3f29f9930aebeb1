/*
 * Tests how outside jobs fail against the stub site: a message list it can't parse, a version file
 * it can't parse, and a host that is down. The methods run in the declared order because the last
 * one closes the shared site.
 */
package com.huawei.support.icslite.business.common;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.onlinelib.serviceimpl.OnlineQueryBusinessHandler;
import com.huawei.support.icslite.business.preferences.serviceimpl.MessageServiceHandler;
import com.huawei.support.icslite.business.upgrade.serviceimpl.UpgradeBusinessHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.supportsite.SupportSiteStub;

/**
 * Outside jobs when the site answers what the program can't parse, and when its host is down.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SupportSiteErrorPathsTest {
    private static SupportSiteStub site;

    @BeforeAll
    static void startSite() throws Exception {
        site = SupportSiteFixture.start();
        // Puts a Router X library package on the site before any test, so that product exists
        // there when its versions are asked for.
        SupportSiteFixture.hdxPackage("routerx.hdx", "L100", "Router X", "V1", "en");
    }

    @Test
    @Order(1)
    void messagesOfTheSiteAreListedAndABadListGivesNone() throws Exception {
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("messages/ClientInfoList_en.json"),
                "[{\"Title\":\"Maintenance\",\"Content\":\"Sunday\",\"PublishTime\":\"2026-12-01\"}]");
        assertThat(MessageServiceHandler.getInstance().getMessageData())
                .extracting("title", "content").containsExactly(org.assertj.core.groups.Tuple.tuple("Maintenance", "Sunday"));

        // An HTML body in place of the JSON list yields an empty message list rather than an
        // exception.
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("messages/ClientInfoList_en.json"), "<html>busy</html>");
        assertThat(MessageServiceHandler.getInstance().getMessageData()).isEmpty();
    }

    @Test
    @Order(2)
    void badVersionFileIsACheckError() throws Exception {
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("upgrade/upgradeJson.json"), "<html>busy</html>");

        // A check error of "1" marks the failed upgrade check.
        assertThat(UpgradeBusinessHandler.getInstance().checkUpgradeInfo().getCheckError()).isEqualTo("1");
    }

    @Test
    @Order(3)
    void hostDownGivesNoVersionsAndACheckError() throws Exception {
        // A valid version file is written first, so the check error below comes from the closed
        // host and not from bad content.
        SupportSiteFixture.write(SupportSiteFixture.data().resolve("upgrade/upgradeJson.json"), "{\"clientVersion\":\"2.0\"}");
        // Closing stops the shared server for the rest of the JVM; Order(3) keeps this the last
        // test of the class.
        site.close();

        assertThat(OnlineQueryBusinessHandler.getInstance().getProdVersions("Router X", "")).isEmpty();
        assertThat(UpgradeBusinessHandler.getInstance().checkUpgradeInfo().getCheckError()).isEqualTo("1");
    }
}
