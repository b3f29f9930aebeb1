package com.huawei.support.icslite.listener;

import jakarta.websocket.HandshakeResponse;
import jakarta.websocket.server.HandshakeRequest;
import jakarta.websocket.server.ServerEndpointConfig;

/**
 * Websocket endpoint configurator: keeps the handshake request headers (a map with case-insensitive
 * names) in the endpoint's user properties under "headers", where the endpoints read the origin to
 * check the host.
 */
public class IcsliteCustomConfigurator extends ServerEndpointConfig.Configurator {
    @Override
    public void modifyHandshake(ServerEndpointConfig sec, HandshakeRequest request, HandshakeResponse response) {
        sec.getUserProperties().put("headers", request.getHeaders());
        super.modifyHandshake(sec, request, response);
    }
}
