/*
 * Renders the HDX and ICS topic views through ViewRendering and checks fragments of the resulting
 * HTML. Each business handler's static getInstance is stubbed to return a mock, so the pages are
 * built from fixed documents instead of stored libraries. The static stubs are active only on the
 * current thread and only until their try-with-resources block closes. Because of that, the
 * controllers must be created and every page rendered inside the block.
 */
package com.huawei.support.icslite.controller.topic;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.huawei.support.icscbb.hdx.common.content.dto.HdxContentDo;
import com.huawei.support.icslite.business.common.serviceimpl.NetworkServiceHandler;
import com.huawei.support.icslite.business.docnav.dto.IcsDocnavDto;
import com.huawei.support.icslite.business.docnav.serviceimpl.IcsDocnavBusinessServiceHandler;
import com.huawei.support.icslite.business.hdx.topic.service.impl.HdxTopicBusinessHandler;
import com.huawei.support.icslite.business.ics.content.dto.IcsContentDto;
import com.huawei.support.icslite.business.libmanage.serviceimpl.IcsManageServiceHandler;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.resources.ViewRendering;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The topic view controllers render their views with the model they fill (libraries stand in for the database).
 */
class TopicViewsTest {
    @Test
    void hdxTopicViewController() throws Exception {
        // The content object is a mock with only docId and product name stubbed, so any other
        // getter it is asked for returns Mockito's default (null, 0 or false).
        HdxContentDo hdx = mock(HdxContentDo.class);
        when(hdx.getDocId()).thenReturn("HDX1");
        when(hdx.getProductName()).thenReturn("Router");
        HdxTopicBusinessHandler topics = mock(HdxTopicBusinessHandler.class);
        when(topics.getHdx("HDX1")).thenReturn(hdx);
        NetworkServiceHandler network = mock(NetworkServiceHandler.class);
        // Every network request, whatever its arguments, answers Optional.empty(), so the page is
        // rendered as if no remote data came back.
        when(network.sendRequest(anyString(), any(), anyBoolean())).thenReturn(Optional.empty());
        try (MockedStatic<HdxTopicBusinessHandler> handler = mockStatic(HdxTopicBusinessHandler.class);
            MockedStatic<NetworkServiceHandler> networkHandler = mockStatic(NetworkServiceHandler.class)) {
            // getInstance is stubbed before the controller is constructed, so a lookup made by the
            // constructor already receives the mock.
            handler.when(HdxTopicBusinessHandler::getInstance).thenReturn(topics);
            networkHandler.when(NetworkServiceHandler::getInstance).thenReturn(network);
            HdxTopicViewController controller = new HdxTopicViewController();
            // The docid=HDX1 query matches the stubbed getHdx("HDX1"), so the heading is expected
            // to carry the stubbed product name "Router".
            assertThat(ViewRendering.page(controller, "/hdx.do?docid=HDX1")).contains("<h1>Router</h1>");
            // This URL carries no docid; the test only checks the fixed text of the search page.
            assertThat(ViewRendering.page(controller, "/hdxsinglesearch.do")).contains("<p>Topics open at <code>");
        }
    }

    @Test
    void icsTopicViewController() throws Exception {
        // A real DTO filled through setters, so every property not set here stays at its field
        // default.
        IcsContentDto ics = new IcsContentDto();
        ics.setDocId("ICS1");
        ics.setProductName("Switch");
        IcsManageServiceHandler libraries = mock(IcsManageServiceHandler.class);
        when(libraries.getIcs("ICS1")).thenReturn(ics);
        IcsDocnavDto tab = new IcsDocnavDto();
        tab.setDocId("ICS1");
        tab.setDocnavId("N1");
        tab.setDocnavName("Installation");
        IcsDocnavBusinessServiceHandler navigation = mock(IcsDocnavBusinessServiceHandler.class);
        // The list is a mutable ArrayList copy, so the controller may change it without the
        // UnsupportedOperationException an immutable List.of would raise.
        when(navigation.getDocnavDoList("ICS1")).thenReturn(new ArrayList<>(List.of(tab)));
        // The stub matches only a null meta name; a call with any other value falls back to
        // Mockito's default answer.
        when(navigation.getPidByMetaName("ICS1", null)).thenReturn(new ArrayList<>());
        try (MockedStatic<IcsManageServiceHandler> icsHandler = mockStatic(IcsManageServiceHandler.class);
            MockedStatic<IcsDocnavBusinessServiceHandler> naviHandler = mockStatic(IcsDocnavBusinessServiceHandler.class);
            MockedStatic<LibManageServiceHandler> libHandler = mockStatic(LibManageServiceHandler.class)) {
            icsHandler.when(IcsManageServiceHandler::getInstance).thenReturn(libraries);
            naviHandler.when(IcsDocnavBusinessServiceHandler::getInstance).thenReturn(navigation);
            // The mock has no stubs, so every call the view makes on this handler returns a
            // default value.
            libHandler.when(LibManageServiceHandler::getInstance).thenReturn(mock(LibManageServiceHandler.class));
            IcsTopicViewController controller = new IcsTopicViewController();
            // The single tab's name and id must both reach the page: the name as link text, the id
            // "N1" as the tabid query parameter.
            assertThat(ViewRendering.page(controller, "/ics.do?docid=ICS1")).contains("<h1>Switch</h1>")
                .contains(">Installation</a>").contains("tabid=N1");
            assertThat(ViewRendering.page(controller, "/icssinglesearch.do")).contains("<input type=\"search\"");
        }
    }
}
