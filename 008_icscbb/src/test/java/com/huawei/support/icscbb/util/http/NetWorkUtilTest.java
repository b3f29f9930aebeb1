package com.huawei.support.icscbb.util.http;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.huawei.support.icscbb.util.http.dto.HttpClientDto;
import com.huawei.support.icscbb.util.http.exception.DownloadException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Requests to the outside services go through NetWorkUtil; failures reach callers as DownloadException.
 */
class NetWorkUtilTest {
    private HttpServer server;

    private String base;

    @BeforeEach
    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> reply(exchange, 200, "{\"code\":0}"));
        server.createContext("/missing", exchange -> reply(exchange, 404, "gone"));
        server.createContext("/file", exchange -> {
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"notes;v2.txt\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private HttpClientDto client(String path) {
        return new HttpClientDto.Builder().httpClient(new OkHttpClient()).url(base + path).build();
    }

    @Test
    void getReturnsBody() throws DownloadException {
        assertThat(NetWorkUtil.get(client("/ok"))).isEqualTo("{\"code\":0}");
    }

    @Test
    void unsuccessfulResponseBecomesDownloadException() {
        assertThatThrownBy(() -> NetWorkUtil.get(client("/missing")))
            .isInstanceOf(DownloadException.class).hasMessage("Get response fail.");
    }

    @Test
    void headersGiveQuotedFileNameWithSemicolon() {
        assertThat(NetWorkUtil.getHeaders(client("/file")).getFileName()).isEqualTo("notes;v2.txt");
    }
}
