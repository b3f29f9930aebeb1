package com.huawei.support.icslite;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the program with the start command of its layout (<appRoot>/startup.sh, laid out by the
 * build) and talks to it on loopback.
 */
class IcsliteApplicationIT {
    private static Process program;

    private static String baseUrl;

    @BeforeAll
    static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File appRoot = new File(System.getProperty("app.root"));
        program = new ProcessBuilder(new File(appRoot, "startup.sh").getPath(), "--server.port=" + port)
            .redirectErrorStream(true).redirectOutput(new File(appRoot, "startup.log")).start();
        baseUrl = "http://127.0.0.1:" + port + "/icslite/";
        long deadline = System.currentTimeMillis() + Duration.ofMinutes(3).toMillis();
        while (System.currentTimeMillis() < deadline && program.isAlive()) {
            try {
                get("");
                return;
            } catch (IOException notYet) {
                Thread.sleep(500);
            }
        }
        throw new IllegalStateException("the program did not start, see " + appRoot + "/startup.log");
    }

    @AfterAll
    static void stop() {
        program.destroy();
    }

    private static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl + path)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void answersTheHomePageOnLoopback() throws Exception {
        assertThat(get("").statusCode()).isEqualTo(200);
    }
}
