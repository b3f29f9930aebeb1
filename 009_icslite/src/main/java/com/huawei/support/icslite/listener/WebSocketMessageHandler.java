/*
 * Websocket endpoint for general message processing, with one instance per connection. Connections
 * whose origin passes the inherited host check join a static set shared by all instances, and a
 * counter guarded by OBJECT_LOCK tracks the set's size. Each incoming text is handed to
 * processMessage, and the resulting JSON is broadcast to every registered session. Because
 * sendMessage is static, code without a connection instance can also broadcast to all clients.
 */
package com.huawei.support.icslite.listener;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import jakarta.websocket.EndpointConfig;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Websocket Message Handler
 *
 */
@ServerEndpoint(value = "/websocket/message/processing", configurator = IcsliteCustomConfigurator.class)
public class WebSocketMessageHandler extends WebSocketServerHandler {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(WebSocketMessageHandler.class);

    /**
     * Copy-on-write gives the broadcast loop a stable snapshot while connections open and close
     * concurrently.
     */
    private static final CopyOnWriteArraySet<WebSocketMessageHandler> WEB_SOCKET_HANDLERS = new CopyOnWriteArraySet<>();
    private static final Object OBJECT_LOCK = new Object();

    /**
     * Incremented after a successful registration and decremented only when a registered instance
     * is removed.
     */
    private static int onlineCount = 0;
    private Session session;

    /**
     * Send messages to all clients
     *
     * @param message sending message
     */
    public static void sendMessage(String message) {
        // Each send has its own catch, so one failed send does not stop delivery to the remaining
        // sessions.
        for (WebSocketMessageHandler item : WEB_SOCKET_HANDLERS) {
            try {
                // Synchronizing on each session serializes sends to one client when several
                // broadcasts overlap.
                synchronized (item.session) {
                    item.session.getBasicRemote().sendText(message);
                }
            } catch (IOException | IllegalStateException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "IOException", e);
            }
        }
    }

    private void addOnlineCount() {
        synchronized (OBJECT_LOCK) {
            onlineCount++;
        }
    }

    private void subOnlineCount() {
        synchronized (OBJECT_LOCK) {
            onlineCount--;
        }
    }

    /**
     * Event listener of connection opening
     *
     * @param session session
     * @param config config
     */
    @OnOpen
    public void onOpen(Session session, EndpointConfig config) {
        this.session = session;
        // A failed origin check closes the session and returns before registration, so the set and
        // the counter stay unchanged.
        if (!isHostAllowed(config)) {
            try {
                session.close();
            } catch (IOException e) {
                CodeCCUtils.INSTANCE.errorLog(LOG, "New connect, the session close ioexception", e);
            }
            CodeCCUtils.INSTANCE.errorLog(LOG, "New connect, the request origin is not allowed");
            return;
        }
        WEB_SOCKET_HANDLERS.add(this);
        addOnlineCount();
        CodeCCUtils.INSTANCE.infoLog(LOG, "New connect, current connect size:{0}", onlineCount);
    }

    /**
     * Listener for closing of connection
     */
    @OnClose
    public void onClose() {
        // Decrementing only when remove succeeds keeps the counter from dropping for connections
        // that were never registered.
        if (WEB_SOCKET_HANDLERS.remove(this)) {
            subOnlineCount();
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "One connect close, current connect size:{0}", onlineCount);
    }

    /**
     * Listener of receiving message
     *
     * @param message message
     */
    @OnMessage
    public void onMessage(String message) {
        // Every registered client receives the processed reply, including the client that sent the
        // request.
        sendMessage(processMessage(message));
    }

    /**
     * Listener of malfunction
     *
     * @param error exception
     */
    @OnError
    public void onError(Throwable error) {
        CodeCCUtils.INSTANCE.errorLog(LOG, "onError", error);
    }
}
