/*
 * Drives the DoS precaution filter and the header reader filter through Spring's servlet mocks,
 * and checks only the HTTP status each one leaves on the response. The DoS filter is set up only
 * through init parameters passed to init before any request. The tests cover per-session hit
 * limits, IPv4 white-list ranges, gateway headers, and rejection of a bad header list or range.
 * The header reader filter wraps a reader that either black-lists header values by regex or
 * compares a header with the server name.
 */
package com.huawei.springframework.security.web.dos;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.huawei.springframework.security.header.readers.HeaderReaderFilter;
import com.huawei.springframework.security.header.readers.RequestMatcherHeaderCheckReader;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class DosPrecautionFilterTest {
    /**
     * Runs the filter once with a fresh response and a mock chain. The mock response starts at
     * 200, so 200 means the filter set no error status.
     */
    private static int status(jakarta.servlet.Filter filter, MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(request, response, new MockFilterChain());
        return response.getStatus();
    }

    @Test
    void refusesSessionOverItsHits() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("hits", "2");
        config.addInitParameter("period", "60");
        DosPrecautionFilter filter = new DosPrecautionFilter();
        filter.init(config);
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/search");
        // The same session object is reused for all three calls, so hits accumulate against one
        // session: two are allowed within the period and the third is refused.
        request.setSession(new MockHttpSession());
        assertThat(status(filter, request)).isEqualTo(200);
        assertThat(status(filter, request)).isEqualTo(200);
        assertThat(status(filter, request)).isEqualTo(403);
    }

    @Test
    void ipControlPassesWhiteListAndRefusesNonIpv4() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("hits", "1");
        config.addInitParameter("ip_based_access_control", "true");
        config.addInitParameter("ip_white_list", "10.0.0.1-10.0.0.9");
        config.addInitParameter("header_values", "X-Forwarded-For,X-Real-IP");
        DosPrecautionFilter filter = new DosPrecautionFilter();
        filter.init(config);
        MockHttpServletRequest listed = new MockHttpServletRequest();
        listed.setRemoteAddr("10.0.0.5");
        assertThat(status(filter, listed)).isEqualTo(200);
        assertThat(status(filter, listed)).isEqualTo(200);
        MockHttpServletRequest v6 = new MockHttpServletRequest();
        // An IPv6 loopback address is refused outright under IP-based control.
        v6.setRemoteAddr("::1");
        assertThat(status(filter, v6)).isEqualTo(403);
    }

    @Test
    void gatewayHeaderSayingUnknownFallsBackToRemoteAddress() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("ip_based_access_control", "true");
        config.addInitParameter("ip_gateway_list", "10.0.0.1");
        config.addInitParameter("header_values", "X-Real-IP");
        DosPrecautionFilter filter = new DosPrecautionFilter();
        filter.init(config);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("10.0.0.1");
        // The remote address is on the gateway list, so X-Real-IP is read; its value unknown makes
        // the filter use the remote address instead.
        request.addHeader("X-Real-IP", "unknown");
        assertThat(status(filter, request)).isEqualTo(200);
    }

    @Test
    void badHeaderListOrIpRangeFailsInit() {
        MockFilterConfig headers = new MockFilterConfig();
        headers.addInitParameter("ip_based_access_control", "true");
        // A semicolon in the header list, and a range whose start is above its end, each make init
        // throw.
        headers.addInitParameter("header_values", "X-Forwarded-For;rm");
        assertThatThrownBy(() -> new DosPrecautionFilter().init(headers)).isInstanceOf(IllegalArgumentException.class);
        MockFilterConfig range = new MockFilterConfig();
        range.addInitParameter("ip_based_access_control", "true");
        range.addInitParameter("ip_white_list", "10.0.0.9-10.0.0.1");
        assertThatThrownBy(() -> new DosPrecautionFilter().init(range)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void headerReaderRefusesBlackListedValueWith403() throws Exception {
        RequestMatcherHeaderCheckReader reader = new RequestMatcherHeaderCheckReader();
        reader.setHeader("User-Agent");
        // The pattern acts as a black list: a User-Agent that matches it gets 403.
        reader.setPattern(".*sqlmap.*");
        HeaderReaderFilter filter = new HeaderReaderFilter(reader);
        MockHttpServletRequest bad = new MockHttpServletRequest();
        bad.addHeader("User-Agent", "sqlmap/1.7");
        assertThat(status(filter, bad)).isEqualTo(403);
        MockHttpServletRequest good = new MockHttpServletRequest();
        good.addHeader("User-Agent", "Mozilla/5.0");
        assertThat(status(filter, good)).isEqualTo(200);
    }

    @Test
    void headerReaderWithoutPatternChecksAgainstServerName() throws Exception {
        RequestMatcherHeaderCheckReader reader = new RequestMatcherHeaderCheckReader();
        reader.setHeader("X-Forwarded-Host");
        // With no pattern and black-list checking off, the header must equal the server name,
        // which the mock request sets to localhost by default.
        reader.setBlackListCheck(false);
        HeaderReaderFilter filter = new HeaderReaderFilter(reader);
        MockHttpServletRequest same = new MockHttpServletRequest();
        same.addHeader("X-Forwarded-Host", "localhost");
        assertThat(status(filter, same)).isEqualTo(200);
        MockHttpServletRequest other = new MockHttpServletRequest();
        other.addHeader("X-Forwarded-Host", "other.example");
        assertThat(status(filter, other)).isEqualTo(403);
    }
}
