package com.huawei.support.icslite;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the program with the start command of its layout (<appRoot>/startup.sh, laid out by the
 * build) and talks to it on loopback: its start's schedules, its filters, the granulation aspect and a
 * websocket endpoint.
 */
class IcsliteApplicationIT {
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static Process program;

    private static File log;

    private static int port;

    private static String token;

    @BeforeAll
    static void start() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File appRoot = new File(System.getProperty("app.root"));
        log = new File(appRoot, "startup.log");
        program = new ProcessBuilder(new File(appRoot, "startup.sh").getPath(), "--server.port=" + port)
            .redirectErrorStream(true).redirectOutput(log).start();
        long deadline = System.currentTimeMillis() + Duration.ofMinutes(3).toMillis();
        while (System.currentTimeMillis() < deadline && program.isAlive()) {
            try {
                HttpResponse<String> home = get("");
                Matcher matcher = Pattern.compile("name=\"_csrf\" content=\"([^\"]+)\"").matcher(home.body());
                token = matcher.find() ? matcher.group(1) : null;
                return;
            } catch (IOException notYet) {
                Thread.sleep(500);
            }
        }
        throw new IllegalStateException("the program did not start, see " + log);
    }

    @AfterAll
    static void stop() throws InterruptedException {
        program.destroy();
        program.waitFor(30, TimeUnit.SECONDS);
    }

    private static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/icslite/" + path)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    private static int post(String path, String json, String csrfToken) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/icslite/" + path))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        if (csrfToken != null) {
            request.header("X-CSRF-TOKEN", csrfToken);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void answersTheHomePageWithItsCsrfToken() throws Exception {
        assertThat(get("").statusCode()).isEqualTo(200);
        assertThat(token).isNotBlank();
    }

    @Test
    void csrfFilterRefusesAStateChangeWithoutItsToken() throws Exception {
        assertThat(post("sys/networkoperate/isopen", "1", null)).isEqualTo(477);
        assertThat(post("sys/networkoperate/isopen", "1", "not-the-token")).isEqualTo(477);
        assertThat(post("sys/networkoperate/isopen", "1", token)).isEqualTo(200);
    }

    @Test
    void controllerWithoutTheConfiguredGranulationIsRefused() throws Exception {
        assertThat(post("sys/networkoperate/isopen", "1", token)).isEqualTo(200);
        // SoftwareSearchHedsController is tagged for "XLite" only; the program is "ICS Lite".
        assertThat(post("softwaresearch/document/documenttype", "{\"productName\":\"p\",\"versionName\":\"v\"}", token)).isEqualTo(500);
        assertThat(Files.readString(log.toPath())).contains("Controller is not accessible!");
    }

    @Test
    void startsItsSchedulesOnceTheBeansTheyLookUpCanBeHad() throws Exception {
        // the one-shot upgrade check runs at once and looks its business bean up by name
        assertThat(Files.readString(log.toPath())).contains("Networking is not enabled.")
            .doesNotContain("schedule UpgradeInfoSchedule failed");
    }

    @Test
    void websocketAnswersTheServerVersionToAnAllowedOrigin() throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        WebSocket socket = CLIENT.newWebSocketBuilder().header("Origin", "https://support.site.test")
            .buildAsync(URI.create("ws://127.0.0.1:" + port + "/icslite/websocket/dl/message/processing"),
                new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        answer.complete(data.toString());
                        return null;
                    }
                }).get(30, TimeUnit.SECONDS);
        socket.sendText("{\"type\":\"support_websocket_server_version\",\"message\":\"\"}", true);
        assertThat(answer.get(30, TimeUnit.SECONDS)).contains("support_websocket_server_version").contains("10000");
        socket.sendClose(WebSocket.NORMAL_CLOSURE, "");
    }
}
