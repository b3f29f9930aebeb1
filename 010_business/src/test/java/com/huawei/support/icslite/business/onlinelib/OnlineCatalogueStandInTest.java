package com.huawei.support.icslite.business.onlinelib;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.common.SupportSiteFixture;
import com.huawei.support.icslite.business.onlinelib.serviceimpl.OnlineQueryBusinessHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The online catalogue against the support site stand-in: products and versions come from its folder of
 * library packages.
 */
class OnlineCatalogueStandInTest {
    @BeforeAll
    static void startSite() throws Exception {
        SupportSiteFixture.start();
        SupportSiteFixture.hdxPackage("routerx-v1.hdx", "L100", "Router X", "V100R001", "en");
        SupportSiteFixture.hdxPackage("routerx-v2.hdx", "L101", "Router X", "V200R001", "en");
        SupportSiteFixture.hdxPackage("switchy.hdx", "L200", "Switch Y", "V1", "en");
    }

    @Test
    void catalogueListsProductsAndVersionsOfTheSiteFolder() {
        OnlineQueryBusinessHandler handler = OnlineQueryBusinessHandler.getInstance();

        assertThat(handler.getProdNames("Rout")).contains("Router X").doesNotContain("Switch Y");
        assertThat(handler.getProdVersions("Router X", "V2")).containsExactly("V200R001");
    }
}
