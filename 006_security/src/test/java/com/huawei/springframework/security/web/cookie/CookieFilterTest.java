/*
 * Runs CookieFilter around a chain that adds two cookies and reads the flags back from the
 * response. An ordinary cookie ends up HttpOnly and Secure, while the one named in
 * httponly_white_list is left without HttpOnly.
 */
package com.huawei.springframework.security.web.cookie;

import static org.assertj.core.api.Assertions.assertThat;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class CookieFilterTest {
    @Test
    void cookiesGetHttpOnlyAndSecureExceptWhiteListed() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        // Read by init, so it is added before init is called.
        config.addInitParameter("httponly_white_list", "js_visible");
        CookieFilter filter = new CookieFilter();
        filter.init(config);
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(new MockHttpServletRequest(), response, (req, res) -> {
            ((HttpServletResponse) res).addCookie(new Cookie("session_pref", "1"));
            ((HttpServletResponse) res).addCookie(new Cookie("js_visible", "2"));
        });
        assertThat(response.getCookie("session_pref").isHttpOnly()).isTrue();
        assertThat(response.getCookie("session_pref").getSecure()).isTrue();
        // Only HttpOnly is asserted for the listed cookie.
        assertThat(response.getCookie("js_visible").isHttpOnly()).isFalse();
    }
}
