package com.huawei.support.icslite.listener;

import jakarta.websocket.HandshakeResponse;
import jakarta.websocket.server.HandshakeRequest;
import jakarta.websocket.server.ServerEndpointConfig;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Websocket endpoint configurator: keeps the handshake request headers in the endpoint's user
 * properties under "headers", where the endpoints read the origin to check the host.
 */
public class IcsliteCustomConfigurator extends ServerEndpointConfig.Configurator {
    @Override
    public void modifyHandshake(ServerEndpointConfig sec, HandshakeRequest request, HandshakeResponse response) {
        // Header names are case-insensitive, so "Origin" is found under "origin".
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (request.getHeaders() != null) {
            headers.putAll(request.getHeaders());
        }
        sec.getUserProperties().put("headers", headers);
        super.modifyHandshake(sec, request, response);
    }
}
