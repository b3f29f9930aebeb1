/*
 * Websocket endpoint for download clients, with one instance per connection. onOpen checks the
 * client's origin and, if it is allowed, puts the instance into a static set shared by all
 * connections. A lock-guarded counter tracks how many are in that set. Each text message is turned
 * into a reply by the inherited processMessage and sent to every registered session. onClose takes
 * the instance out of the set again.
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
 * Websocket message handler
 *
 */
@ServerEndpoint(value = "/websocket/dl/message/processing", configurator = IcsliteCustomConfigurator.class)
public class DlWebSocketHandler extends WebSocketServerHandler {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(DlWebSocketHandler.class);

    /**
     * Copy-on-write lets sendMessage loop over a snapshot while onOpen and onClose add or remove
     * entries, without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArraySet<DlWebSocketHandler> WEB_SOCKET_HANDLERS = new CopyOnWriteArraySet<>();
    private static final Object OBJECT_LOCK = new Object();

    /**
     * Changed only inside OBJECT_LOCK, and only when the set really changes, so it follows the
     * number of registered connections.
     */
    private static int dlConnectedCount = 0;
    private Session session;

    /**
     * Send the message to all download client
     *
     * @param message sending message
     */
    public void sendMessage(String message) {
        // The catch sits inside the loop, so one failed send does not skip the sessions after it.
        for (DlWebSocketHandler item : WEB_SOCKET_HANDLERS) {
            try {
                // Locking on the session means two broadcasts running at once never write to the
                // same basic remote at the same time.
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
            dlConnectedCount++;
        }
    }

    private void subOnlineCount() {
        synchronized (OBJECT_LOCK) {
            dlConnectedCount--;
        }
    }

    /**
     * Event listener of connection opening
     *
     * @param session websocket client connect
     * @param config config
     */
    @OnOpen
    public void onOpen(Session session, EndpointConfig config) {
        this.session = session;
        // A rejected connection is closed and never added to the set, so it gets no broadcasts and
        // leaves the counter unchanged.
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
        CodeCCUtils.INSTANCE.infoLog(LOG, "new connect, current connect size:{0}", dlConnectedCount);
    }

    /**
     * Listener for closing of connection
     */
    @OnClose
    public void onClose() {
        // remove returns true only for a registered instance, so closing a rejected connection, or
        // a second close, does not decrement the counter.
        if (WEB_SOCKET_HANDLERS.remove(this)) {
            subOnlineCount();
        }
        CodeCCUtils.INSTANCE.infoLog(LOG, "one connect close, current connect size:{0}", dlConnectedCount);
    }

    /**
     * Listener of receiving message
     *
     * @param message message
     */
    @OnMessage
    public void onMessage(String message) {
        // The reply goes to every registered download client, not only to the sender.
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
