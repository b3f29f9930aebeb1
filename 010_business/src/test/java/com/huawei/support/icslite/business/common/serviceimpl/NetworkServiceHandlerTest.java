/*
 * Tests the shared HTTP client with the certificate check switched on. It accepts a site whose
 * certificate names the requested host and refuses the same site reached under another name. A
 * second stub serves a certificate for the forum host only, and its trust store becomes the JVM
 * default.
 */
package com.huawei.support.icslite.business.common.serviceimpl;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.util.http.NetWorkUtil;
import com.huawei.support.icslite.business.common.SupportSiteFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.supportsite.SupportSiteStub;

/**
 * Requests of the support site client with the certificate check on, to a site whose certificate is
 * trusted here and names the forum host alone.
 */
class NetworkServiceHandlerTest {
    private static SupportSiteStub forumSite;

    @BeforeAll
    static void startSites() throws Exception {
        SupportSiteFixture.start();
        Path trustStore = Files.createTempDirectory("forum-site").resolve("trust.p12");
        // The stub writes its trust store to this path, and the properties below point the JVM at
        // it.
        forumSite = SupportSiteStub.start(trustStore.getParent(), 0, List.of("forum" + SupportSiteFixture.SUFFIX),
            trustStore);
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // Setting the switch to 1 turns back on the check that the shared fixture turned off.
        NetworkConnServiceHandler.getInstance().updateCertVerifySwitchStatus("1");
    }

    @Test
    void allowedHostIsRefusedACertificateThatNamesAnotherHost() throws Exception {
        assertThat(get("forum")).contains("support site");
        // The support host resolves to the same stub, but the certificate names only the forum
        // host, so the request fails and get returns an empty string.
        assertThat(get("support")).isEmpty();
    }

    private static String get(String host) throws Exception {
        return NetWorkUtil.get(NetworkServiceHandler.getInstance().getHttpClientForHuawei().newBuilder()
            .url("https://" + host + SupportSiteFixture.SUFFIX + ":" + forumSite.port() + "/").build());
    }
}
