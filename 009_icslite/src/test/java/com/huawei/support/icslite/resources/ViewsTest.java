/*
 * Renders each view-returning controller through ViewRendering against the shipped templates and
 * checks fragments of the HTML. The shipped application root is started once before the tests.
 * Controllers that fetch data through static getInstance handlers are rendered inside
 * try-with-resources blocks, where those handlers return mocks. Expected text reflects the
 * model-encoding interceptor ViewRendering registers, under which "/" reaches the page as
 * "&#x2f;".
 */
package com.huawei.support.icslite.resources;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icscbb.hdx.common.content.service.impl.HdxContentPoolServiceHandler;
import com.huawei.support.icscbb.hwics.common.content.dto.IcsContentDo;
import com.huawei.support.icscbb.hwics.common.content.service.impl.IcsContentPoolServiceHandler;
import com.huawei.support.icscbb.security.controller.ICSErrorPageController;
import com.huawei.support.icslite.business.virtualfolder.dto.VirtualFolderDto;
import com.huawei.support.icslite.business.virtualfolder.service.impl.VirtualFolderBusinessHandler;
import com.huawei.support.icslite.controller.doubleclicklib.DoubleClickLibController;
import com.huawei.support.icslite.controller.iframepage.IframePageController;
import com.huawei.support.icslite.controller.libmanage.HomePageController;
import com.huawei.support.icslite.controller.libmanage.LibCompareController;
import com.huawei.support.icslite.controller.libmanage.WelcomeController;
import com.huawei.support.icslite.controller.preferences.PreferencesController;
import com.huawei.support.icslite.controller.search.SearchController;
import com.huawei.support.icslite.controller.virtualfolder.VirtualFolderController;


import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Each controller that returns views: its views render from the shipped templates with the model it fills.
 */
class ViewsTest {
    /**
     * Starts the shipped root before any test, including those that never call getInstance on a
     * mocked handler.
     */
    @BeforeAll
    static void start() throws Exception {
        ShippedAppRoot.start();
    }

    @Test
    void welcomeController() throws Exception {
        // the desktop window starts on the first visit: mark it started
        ((AtomicBoolean) ReflectionTestUtils.getField(WelcomeController.class, "IS_JAVAFX_INITIALIZED")).set(true);
        // The page must list the item "optical_transmission" and include an empty span with the id
        // "followed".
        assertThat(ViewRendering.page(new WelcomeController(), "/")).contains("<li>optical_transmission</li>")
            .contains("<span id=\"followed\"></span>");
    }

    @Test
    void homePageController() throws Exception {
        // The GET carries a JSON content type; the test expects the products page to render with
        // its heading.
        assertThat(ViewRendering.page(new HomePageController(),
            get("/home/getproduct.do").contentType(MediaType.APPLICATION_JSON))).contains("<h1>Products</h1>");
    }

    @Test
    void iframePageController() throws Exception {
        // One controller instance serves all six pages, so its request and response mocks are
        // injected only on the first call.
        IframePageController controller = new IframePageController();
        assertThat(ViewRendering.page(controller, "/iframe/pages/vfhomepage")).contains("Local Folders");
        assertThat(ViewRendering.page(controller, "/iframe/pages/error/nosource")).contains("No source");
        assertThat(ViewRendering.page(controller, "/iframe/pages/error/blank")).contains("<body>");
        assertThat(ViewRendering.page(controller, "/iframe/pages/error/officecachenosource")).contains("cache");
        assertThat(ViewRendering.page(controller, "/iframe/pages/topicdownload")).contains("Download");
        assertThat(ViewRendering.page(controller, "/iframe/pages/filealreadyopen")).contains("already open");
    }

    @Test
    void doubleClickLibController() throws Exception {
        assertThat(ViewRendering.page(new DoubleClickLibController(), "/doubleclick/libloadpage")).contains("Loading the library");
    }

    @Test
    void searchController() throws Exception {
        assertThat(ViewRendering.page(new SearchController(), "/hdx/search")).contains("<input type=\"search\"");
    }

    @Test
    void errorPageController() throws Exception {
        ICSErrorPageController controller = new ICSErrorPageController();
        // The code query value is expected to appear as the page heading, together with the
        // matching reason text.
        assertThat(ViewRendering.page(controller, "/errorpage.do?code=404")).contains("Not Found").contains("<h1>404</h1>");
        // With lang=zh the heading still shows the numeric code.
        assertThat(ViewRendering.page(controller, "/errorpage.do?code=500&lang=zh")).contains("<h1>500</h1>");
        // Without a code parameter the heading is expected to show -1.
        assertThat(ViewRendering.page(controller, "/errorpage.do")).contains("<h1>-1</h1>");
    }

    @Test
    void preferencesController() throws Exception {
        PreferencesController controller = new PreferencesController();
        // The about section shows the version "1.0.0", the same value ShippedSettingsTest reads
        // from conf.
        assertThat(ViewRendering.page(controller, "/sys/preferences?id=setting")).contains("<section id=\"about\">")
            .contains("1.0.0").contains("2026-01-01");
        assertThat(ViewRendering.page(controller, "/sys/ieremind.do")).contains("Browser not supported");
    }

    @Test
    void virtualFolderController() throws Exception {
        VirtualFolderBusinessHandler folders = mock(VirtualFolderBusinessHandler.class);
        // Only this exact docid is stubbed; for any other docid the mock returns null.
        when(folders.getVfByDocId("VF1234567890123")).thenReturn(
            new VirtualFolderDto().setDocId("VF1234567890123").setPath("/data/manuals").setType(2));
        try (MockedStatic<VirtualFolderBusinessHandler> handler = mockStatic(VirtualFolderBusinessHandler.class)) {
            handler.when(VirtualFolderBusinessHandler::getInstance).thenReturn(folders);
            VirtualFolderController controller = new VirtualFolderController();
            // model text reaches the page HTML-encoded once, by the interceptor
            assertThat(ViewRendering.page(controller, "/vf?docid=VF1234567890123"))
                .contains("<p>&#x2f;data&#x2f;manuals</p>");
            // The unstubbed docid gets null from the mock, and the controller is expected to
            // answer with its error view.
            assertThat(ViewRendering.page(controller, "/vf?docid=VF9999999999999")).contains("<h1>Error</h1>");
        }
    }

    @Test
    void libCompareController() throws Exception {
        HdxContentDo hdx = mock(HdxContentDo.class);
        when(hdx.getLibName()).thenReturn("Router Lib");
        HdxContentPoolServiceHandler hdxPool = mock(HdxContentPoolServiceHandler.class);
        // anyString makes every lookup, for source and target alike, return the same mock, so the
        // two libraries share one name.
        when(hdxPool.get(anyString())).thenReturn(hdx);
        IcsContentDo ics = mock(IcsContentDo.class);
        when(ics.getLibName()).thenReturn("Switch Lib");
        IcsContentPoolServiceHandler icsPool = mock(IcsContentPoolServiceHandler.class);
        when(icsPool.get(anyString())).thenReturn(ics);
        try (MockedStatic<HdxContentPoolServiceHandler> hdxHandler = mockStatic(HdxContentPoolServiceHandler.class);
            MockedStatic<IcsContentPoolServiceHandler> icsHandler = mockStatic(IcsContentPoolServiceHandler.class)) {
            hdxHandler.when(HdxContentPoolServiceHandler::getInstance).thenReturn(hdxPool);
            icsHandler.when(IcsContentPoolServiceHandler::getInstance).thenReturn(icsPool);
            LibCompareController controller = new LibCompareController();
            String hdxPair = "?docId=HDX1&targetDocId=HDX2";
            String icsPair = "?docId=ICS1&targetDocId=ICS2";
            assertThat(ViewRendering.page(controller, "/libcompare/getDiffNavi.do" + hdxPair)).contains("Router Lib");
            // The expected path holds HDX1 twice, then the topic file a.html, with every slash
            // encoded as &#x2f;.
            assertThat(ViewRendering.page(controller, "/libcompare/getDiffContentPage.do" + hdxPair
                + "&topicDocId=HDX1&topicUrl=a.html")).contains("&#x2f;pages&#x2f;HDX1&#x2f;HDX1&#x2f;a.html");
            assertThat(ViewRendering.page(controller, "/libcompare/getIcsDiffNavi.do" + icsPair)).contains("Switch Lib");
            // The manual variant of the ICS navigation is expected to show the same library name.
            assertThat(ViewRendering.page(controller, "/libcompare/getIcsDiffNaviManual.do" + icsPair)).contains("Switch Lib");
        }
    }
}
