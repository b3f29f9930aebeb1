/*
 * Exercises CsrfAntiFilter and CsrfInjectTokenFilter with Spring mocks. tokenOf issues a token by
 * passing a GET through the filter on a session, and later requests reuse that session. The tests
 * then check refusal without a token, acceptance by header or parameter, the counting of wrong
 * tokens until the session is invalidated, the white list, URL normalisation, the properties-file
 * switch and the script appended to pages.
 */
package com.huawei.springframework.security.web.csrf;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.springframework.security.web.access.CsrfAccessDeniedHandlerImpl;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.web.csrf.CsrfToken;

class CsrfAntiFilterTest {
    @BeforeAll
    static void random() {
        // Sets up the token random source once for the class, before any filter issues a token.
        TokenSecureRandom.initInstance("BcStrongRandom");
    }

    private static CsrfAntiFilter filter(MockFilterConfig config) throws Exception {
        CsrfAntiFilter filter = new CsrfAntiFilter();
        filter.init(config);
        return filter;
    }

    private static MockHttpServletResponse run(CsrfAntiFilter filter, MockHttpServletRequest request,
            MockFilterChain chain) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(request, response, chain);
        return response;
    }

    private static String tokenOf(CsrfAntiFilter filter, MockHttpSession session) throws Exception {
        MockHttpServletRequest get = new MockHttpServletRequest("GET", "/page");
        get.setSession(session);
        MockFilterChain chain = new MockFilterChain();
        run(filter, get, chain);
        assertThat(chain.getRequest()).isNotNull();
        // The GET reaches the chain and leaves the token as a request attribute under the
        // CsrfToken class name.
        return ((CsrfToken) get.getAttribute(CsrfToken.class.getName())).getToken();
    }

    @Test
    void refusesPostWithoutTokenAndPassesPostWithIt() throws Exception {
        CsrfAntiFilter filter = filter(new MockFilterConfig());
        MockHttpSession session = new MockHttpSession();
        String token = tokenOf(filter, session);

        MockHttpServletRequest bare = new MockHttpServletRequest("POST", "/save");
        bare.setSession(session);
        MockFilterChain refused = new MockFilterChain();
        // Without a token the POST gets 403 and the chain never receives it.
        assertThat(run(filter, bare, refused).getStatus()).isEqualTo(HttpServletResponse.SC_FORBIDDEN);
        assertThat(refused.getRequest()).isNull();

        MockHttpServletRequest withHeader = new MockHttpServletRequest("POST", "/save");
        withHeader.setSession(session);
        // The X-CSRF-TOKEN header is accepted.
        withHeader.addHeader("X-CSRF-TOKEN", token);
        MockFilterChain passed = new MockFilterChain();
        assertThat(run(filter, withHeader, passed).getStatus()).isEqualTo(HttpServletResponse.SC_OK);
        assertThat(passed.getRequest()).isSameAs(withHeader);

        MockHttpServletRequest withParam = new MockHttpServletRequest("DELETE", "/item");
        withParam.setSession(session);
        // The _csrf parameter works too, here on a DELETE.
        withParam.setParameter("_csrf", token);
        MockFilterChain passedParam = new MockFilterChain();
        run(filter, withParam, passedParam);
        assertThat(passedParam.getRequest()).isSameAs(withParam);
    }

    @Test
    void wrongTokensCountUntilSessionIsInvalidated() throws Exception {
        CsrfAntiFilter filter = filter(new MockFilterConfig());
        CsrfAccessDeniedHandlerImpl handler = new CsrfAccessDeniedHandlerImpl();
        // With a limit of 2, the first wrong token stores 1 in the session and the second
        // invalidates the session; both requests get 403.
        handler.setMaxErrors(2);
        filter.setAccessDeniedHandler(handler);
        MockHttpSession session = new MockHttpSession();
        String token = tokenOf(filter, session);

        MockHttpServletRequest wrong = new MockHttpServletRequest("POST", "/save");
        wrong.setSession(session);
        // A token that differs from the issued one counts as wrong.
        wrong.addHeader("X-CSRF-TOKEN", token.toLowerCase());
        assertThat(run(filter, wrong, new MockFilterChain()).getStatus()).isEqualTo(403);
        assertThat(session.getAttribute(CsrfAccessDeniedHandlerImpl.SESSION_CSRF_ERROR_KEY)).isEqualTo(1);
        assertThat(run(filter, wrong, new MockFilterChain()).getStatus()).isEqualTo(403);
        assertThat(session.isInvalid()).isTrue();
    }

    @Test
    void whiteListAndOmSwitchLetRequestsThrough() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("csrf_white_list", "/public/**:POST");
        CsrfAntiFilter listed = filter(config);
        MockHttpServletRequest open = new MockHttpServletRequest("POST", "/public/form");
        // Set explicitly, since a mock request's servlet path is empty by default.
        open.setServletPath("/public/form");
        open.setSession(new MockHttpSession());
        MockFilterChain chain = new MockFilterChain();
        run(listed, open, chain);
        assertThat(chain.getRequest()).isSameAs(open);

        // After url_normalize_enable is added and a new filter is built, a path ending in a bare %
        // that cannot be decoded gets 403 despite the listed prefix.
        config.addInitParameter("url_normalize_enable", "true");
        MockHttpServletRequest unparsable = new MockHttpServletRequest("POST", "/public/100%");
        unparsable.setServletPath("/public/100%");
        unparsable.setSession(new MockHttpSession());
        assertThat(run(filter(config), unparsable, new MockFilterChain()).getStatus()).isEqualTo(403);

        File om = File.createTempFile("wsf-om", ".properties");
        om.deleteOnExit();
        // A properties file with CsrfFilter=OFF, named by propertyFilePath, turns the check off: a
        // POST with no session or token reaches the chain.
        Files.writeString(om.toPath(), "CsrfFilter=OFF\n");
        MockFilterConfig off = new MockFilterConfig();
        off.addInitParameter("propertyFilePath", om.getPath());
        MockHttpServletRequest post = new MockHttpServletRequest("POST", "/save");
        MockFilterChain offChain = new MockFilterChain();
        run(filter(off), post, offChain);
        assertThat(offChain.getRequest()).isSameAs(post);
    }

    @Test
    void injectFilterAppendsTokenScriptToPage() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The token comes from a CsrfAntiFilter run on the same session, and the inject filter
        // must echo it.
        String token = tokenOf(filter(new MockFilterConfig()), session);
        CsrfInjectTokenFilter inject = new CsrfInjectTokenFilter();
        inject.init(new MockFilterConfig());
        MockHttpServletRequest page = new MockHttpServletRequest("GET", "/index.html");
        page.setSession(session);
        MockHttpServletResponse response = new MockHttpServletResponse();
        inject.doFilter(page, response, (req, res) -> {
            res.setContentType("text/html");
            res.getWriter().write("<p>page</p>");
        });
        // The script follows the body and holds the session token and a host list with localhost,
        // the mock's default server name.
        assertThat(response.getContentAsString()).startsWith("<p>page</p><script>")
            .contains("token = '" + token + "'", "[\"localhost\"]").endsWith("</script>");
    }
}
