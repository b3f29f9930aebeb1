/*
 * Runs the built program as a separate process and checks it over HTTP and websocket on 127.0.0.1.
 * start picks a free port, lays out an ICS library fixture under the libraries folder and launches
 * startup.sh with that port. It then polls the home page until it answers and keeps the CSRF token
 * from its meta tag for the tests. stop ends the process. The process, its log, port and token are
 * static and shared by all tests.
 */
package com.huawei.support.icslite;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.libmanage.LibraryFixture;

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
 * build) and talks to it on loopback: its start's schedules, its filters, the granulation aspect, the exception
 * handler, the error pages, a websocket endpoint and the search page of an ICS library that the start loads from
 * the default library folder (<appRoot>/libraries).
 */
class IcsliteApplicationIT {
    /**
     * One client serves every request and the websocket; the default client keeps no cookies
     * between requests.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private static Process program;

    private static File log;

    private static int port;

    private static String token;

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed before launch so
        // the program can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // app.root is a system property naming the laid-out program directory; without it new
        // File(null) throws a NullPointerException.
        File appRoot = new File(System.getProperty("app.root"));
        log = new File(appRoot, "startup.log");
        LibraryFixture.ics(appRoot.toPath().resolve("libraries"), "PRJ1", "flamingo");
        // Output and errors both go to startup.log, which the schedule test reads and the start
        // failure message names.
        program = new ProcessBuilder(new File(appRoot, "startup.sh").getPath(), "--server.port=" + port)
            .redirectErrorStream(true).redirectOutput(log).start();
        long deadline = System.currentTimeMillis() + Duration.ofMinutes(3).toMillis();
        // An IOException, such as a refused connection, means the server is not listening yet. A
        // process that exits, or the three-minute deadline, ends the loop and reaches the
        // exception below.
        while (System.currentTimeMillis() < deadline && program.isAlive()) {
            try {
                HttpResponse<String> home = get("");
                Matcher matcher = Pattern.compile("name=\"_csrf\" content=\"([^\"]+)\"").matcher(home.body());
                // Without a _csrf meta tag the token stays null, which the home page test then
                // reports.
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
        // The wait is bounded at 30 seconds, so a process slow to exit cannot hold the build
        // indefinitely.
        program.destroy();
        program.waitFor(30, TimeUnit.SECONDS);
    }

    // as the pages' scripts send them: the controllers' GET mappings consume JSON
    private static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return CLIENT.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/icslite/" + path))
            .header("Content-Type", "application/json").build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(String path, String json, String csrfToken)
        throws IOException, InterruptedException {
        // The CSRF header is added only when a token is given, so the null case sends no
        // X-CSRF-TOKEN header at all.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/icslite/" + path))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        if (csrfToken != null) {
            request.header("X-CSRF-TOKEN", csrfToken);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Polls a GET path every 500 ms for up to two minutes until its body contains the expected
     * text. It returns the last body either way, so the caller's assertion shows what was actually
     * answered.
     */
    private static String await(String path, String expected) throws Exception {
        long deadline = System.currentTimeMillis() + Duration.ofMinutes(2).toMillis();
        String body = get(path).body();
        while (!body.contains(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
            body = get(path).body();
        }
        return body;
    }

    @Test
    void answersTheHomePageWithItsCsrfToken() throws Exception {
        assertThat(get("").statusCode()).isEqualTo(200);
        assertThat(token).isNotBlank();
    }

    @Test
    void csrfFilterRefusesAStateChangeWithoutItsToken() throws Exception {
        // With no token and with a wrong one the answer is 477. The same call with the page's
        // token gets 200, so the refusals come from the token alone.
        assertThat(post("sys/networkoperate/isopen", "1", null).statusCode()).isEqualTo(477);
        assertThat(post("sys/networkoperate/isopen", "1", "not-the-token").statusCode()).isEqualTo(477);
        assertThat(post("sys/networkoperate/isopen", "1", token).statusCode()).isEqualTo(200);
    }

    @Test
    void controllerWithoutTheConfiguredGranulationIsRefused() throws Exception {
        // The tagged controller passes with the token first, so the refusal below comes from the
        // tag and not from CSRF.
        assertThat(post("sys/networkoperate/isopen", "1", token).statusCode()).isEqualTo(200);
        // SoftwareSearchHedsController is tagged for "XLite" only; the program is "ICS Lite". The aspect's
        // IllegalAccessException comes back as the exception handler's error answer.
        assertThat(post("softwaresearch/document/documenttype", "{\"productName\":\"p\",\"versionName\":\"v\"}", token)
            .body()).isEqualTo("{\"code\":-1,\"msg\":\"ERROR\"}");
    }

    @Test
    void refusedParameterAnswersTheExceptionHandlersJson() throws Exception {
        // A docId of "bad" fails parameter binding, and the handler answers 400 with its binding
        // error JSON.
        HttpResponse<String> answer = get("ics/page/getallpid?docId=bad");
        assertThat(answer.statusCode()).isEqualTo(400);
        assertThat(answer.body()).isEqualTo("{\"code\":10001,\"msg\":\"BINDING_ERROR\"}");
    }

    @Test
    void rendersTheErrorPageOfACode() throws Exception {
        // The error page controller renders the requested code with status 200 itself.
        HttpResponse<String> page = get("errorpage.do?code=404");
        assertThat(page.statusCode()).isEqualTo(200);
        assertThat(page.body()).contains("<h1>404</h1>").contains("Not Found");
    }

    @Test
    void searchPageOfALoadedIcsLibraryFindsItsWord() throws Exception {
        // The library list may not include the fixture right after start, so it is awaited until
        // PRJ1 appears; the docId comes from the first ICS entry.
        Matcher library = Pattern.compile("\"docId\":\"(ICS\\d+)\"").matcher(await("home/getalllib.do", "PRJ1"));
        assertThat(library.find()).isTrue();
        String docId = library.group(1);
        assertThat(get("searchpage?docid=" + docId).body()).contains("<span>Router</span> <span>V200</span>")
            .contains(docId);
        // The search result is also awaited until topic t1 appears, then must contain the
        // fixture's word.
        assertThat(await("searchpage/getsearchresult?docid=" + docId + "&keyword=flamingo&pageindex=1&pagesize=10"
            + "&firstpagesize=10", "\"topicId\":\"t1\"")).contains("flamingo");
    }

    @Test
    void startsItsSchedulesOnceTheBeansTheyLookUpCanBeHad() throws Exception {
        // the one-shot upgrade check runs at once and looks its business bean up by name
        assertThat(Files.readString(log.toPath())).contains("Networking is not enabled.")
            .doesNotContain("schedule UpgradeInfoSchedule failed");
    }

    @Test
    void websocketAnswersTheServerVersionToAnAllowedOrigin() throws Exception {
        // Completed with the first text frame the endpoint sends back.
        CompletableFuture<String> answer = new CompletableFuture<>();
        // The Origin header is set because the endpoint reads it from the handshake headers to
        // check the host.
        WebSocket socket = CLIENT.newWebSocketBuilder().header("Origin", "https://support.site.test")
            .buildAsync(URI.create("ws://127.0.0.1:" + port + "/icslite/websocket/dl/message/processing"),
                new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        answer.complete(data.toString());
                        return null;
                    }
                }).get(30, TimeUnit.SECONDS);
        // The reply must echo the message type and contain 10000.
        socket.sendText("{\"type\":\"support_websocket_server_version\",\"message\":\"\"}", true);
        assertThat(answer.get(30, TimeUnit.SECONDS)).contains("support_websocket_server_version").contains("10000");
        socket.sendClose(WebSocket.NORMAL_CLOSURE, "");
    }
}
