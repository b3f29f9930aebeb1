package com.huawei.support.icslite;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class IcsliteApplicationTest {
    @Test
    void startsAndAnswersOnLoopback() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        IcsliteApplication.main(new String[] {"--server.port=" + port});

        HttpResponse<String> response = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/icslite/")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).isPositive();
    }
}
