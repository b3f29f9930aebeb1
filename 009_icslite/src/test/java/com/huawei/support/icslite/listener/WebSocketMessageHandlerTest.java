/*
 * Checks that a broadcast made through the static WebSocketMessageHandler.sendMessage still
 * reaches an open page. It must do so even when another registered session throws on
 * getBasicRemote, as a closed session does. Both handlers are opened with one config whose user
 * properties carry an origin header. Both are closed in finally, so their sessions leave the
 * shared broadcast, which is reached through a static call.
 */
package com.huawei.support.icslite.listener;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.huawei.support.icslite.resources.ShippedAppRoot;

import jakarta.websocket.EndpointConfig;
import jakarta.websocket.RemoteEndpoint;
import jakarta.websocket.Session;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Messages broadcast to the pages connected to the message endpoint.
 */
class WebSocketMessageHandlerTest {
    @Test
    void broadcastReachesThePagesAfterOneThatHasJustClosed() throws Exception {
        // Prepares the application root, config and messages once before any handler is opened.
        ShippedAppRoot.start();
        Map<String, Object> properties = new HashMap<>();
        properties.put("headers", Collections.singletonMap("origin", List.of("https://support.site.test")));
        EndpointConfig config = mock(EndpointConfig.class);
        when(config.getUserProperties()).thenReturn(properties);
        Session closed = mock(Session.class);
        // Mimics a page that has already gone: asking it for a sender throws
        // IllegalStateException.
        when(closed.getBasicRemote()).thenThrow(new IllegalStateException("The WebSocket session has been closed"));
        Session open = mock(Session.class);
        RemoteEndpoint.Basic remote = mock(RemoteEndpoint.Basic.class);
        when(open.getBasicRemote()).thenReturn(remote);
        WebSocketMessageHandler first = new WebSocketMessageHandler();
        WebSocketMessageHandler second = new WebSocketMessageHandler();
        // The failing session is registered before the working one, matching the case the test
        // name describes.
        first.onOpen(closed, config);
        second.onOpen(open, config);
        try {
            WebSocketMessageHandler.sendMessage("done");
            // Passes only if the failure of the first session did not stop delivery to the second.
            verify(remote).sendText("done");
        } finally {
            // onClose runs even when verify fails, so neither session is left registered for other
            // tests.
            first.onClose();
            second.onClose();
        }
    }
}
