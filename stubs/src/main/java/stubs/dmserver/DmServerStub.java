// Stand-in for the data-masking service and its IAM token service that the 001_dm SDK calls (dmBaseUrl, iamMasterUrl): serves masking strategies from a JSON file on 127.0.0.1.
package stubs.dmserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTTP server answering the calls the SDK makes:
 * <ul>
 * <li>POST /tokens (his) and POST /token (heds, his-op): issues a token for any request naming an account;</li>
 * <li>GET /v1/projects/{project}/strategys/strategyids/{id} and /v1/projects/{project}/strategys/{id}: the
 * strategy {id} of the file as {"data":{"attributes":{...}}}, 404 when the file has none, 401 without an
 * issued token in the Authorization header;</li>
 * <li>POST /v1/projects/{project}/{datamask-statistic|statistic-logs|operation-logs|error-logs}: accepts them and
 * answers {} (the uploads are not kept).</li>
 * </ul>
 * The strategies file is one JSON object: strategy id to strategy (strategyId, name, strategyRules with name,
 * algorithm as a JSON string and matchingRule with matchType "0" for field names or "1" for a regex).
 */
public final class DmServerStub implements AutoCloseable {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern STRATEGY_PATH =
            Pattern.compile("^/v1/projects/([^/]+)/strategys/(?:strategyids/)?([^/]+)$");

    private static final Pattern UPLOAD_PATH =
            Pattern.compile("^/v1/projects/([^/]+)/(datamask-statistic|statistic-logs|operation-logs|error-logs)$");

    private final HttpServer server;

    private final JsonNode strategies;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private DmServerStub(HttpServer server, JsonNode strategies) {
        this.server = server;
        this.strategies = strategies;
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param strategiesFile JSON file of strategies
     * @param port port, 0 for a free one
     * @return the running server
     * @throws IOException the file can't be read or the port can't be bound
     */
    public static DmServerStub start(Path strategiesFile, int port) throws IOException {
        JsonNode strategies = MAPPER.readTree(strategiesFile.toFile());
        if (strategies == null || !strategies.isObject()) {
            throw new IOException("strategies file must hold a JSON object: " + strategiesFile);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DmServerStub stub = new DmServerStub(server, strategies);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    /**
     * @return base URL for both dmBaseUrl and iamMasterUrl, e.g. http://127.0.0.1:41234
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange.getRequestBody());
            if ("POST".equals(method) && ("/tokens".equals(path) || "/token".equals(path))) {
                issueToken(exchange, path, body);
                return;
            }
            if (!isAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            Matcher strategyMatcher = STRATEGY_PATH.matcher(path);
            if ("GET".equals(method) && strategyMatcher.matches()) {
                JsonNode strategy = strategies.get(strategyMatcher.group(2));
                if (strategy == null) {
                    send(exchange, 404, "{\"error\":\"strategy not found\"}");
                    return;
                }
                ObjectNode root = MAPPER.createObjectNode();
                root.putObject("data").set("attributes", strategy);
                send(exchange, 200, MAPPER.writeValueAsString(root));
                return;
            }
            if ("POST".equals(method) && UPLOAD_PATH.matcher(path).matches()) {
                send(exchange, 200, "{}");
                return;
            }
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private void issueToken(HttpExchange exchange, String path, String body) throws IOException {
        JsonNode request = body.isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(body);
        JsonNode attributes = request.path("data").path("attributes");
        String account = attributes.path("account").isObject()
                ? attributes.path("account").path("account").asText("") : attributes.path("account").asText("");
        if (account.isEmpty()) {
            send(exchange, 400, "{\"error\":\"account missing\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        ObjectNode root = MAPPER.createObjectNode();
        if ("/tokens".equals(path)) {
            root.putObject("data").put("type", "Oauth2Token").putObject("attributes")
                    .putObject("token").put("value", token);
        } else {
            root.put("access_token", token);
        }
        send(exchange, 200, MAPPER.writeValueAsString(root));
    }

    private boolean isAuthorized(String authorization) {
        if (authorization == null) {
            return false;
        }
        String token = authorization.startsWith("Basic ") ? authorization.substring("Basic ".length()) : authorization;
        return tokens.contains(token);
    }

    private static String readBody(InputStream inputStream) throws IOException {
        return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }

    /**
     * Runs the server until the process ends: {@code DmServerStub <strategies.json> [port]}.
     *
     * @param args strategies file and optional port (default 0: a free port)
     * @throws IOException the file can't be read or the port can't be bound
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: DmServerStub <strategies.json> [port]");
            System.exit(2);
        }
        DmServerStub stub = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("dm server stub listening on " + stub.baseUrl());
    }
}
