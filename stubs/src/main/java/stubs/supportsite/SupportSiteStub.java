// Stand-in for the support website and its download service (url data, upgrade, online catalogue, downloads, CRL, messages, privacy, ads, usage reports) and, through SignInStub, the sign-in service: one HTTPS server on 127.0.0.1 serving the files of a data folder.
package stubs.supportsite;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

/**
 * The server answers every host name of the url data (they all resolve to 127.0.0.1) on one port (and on 443
 * where it may bind it, for the connection checks that call a bare domain); the
 * paths below are the values of the url data keys (009_icslite/src/main/approot/upgrade/urlData.json):
 * <ul>
 * <li>GET /support/urldata (UrlUpgrade): {code,data} with data the url data file of the folder, its
 * crlVersion taken from the date of crl/libsign.zip;</li>
 * <li>GET /support/upgrade/client/{lang} (ClientUpgrade_*): the version file upgrade/upgradeJson.json;
 * GET /support/upgrade/upgrader (LiteUpgrader_64): upgrade/liteUpgrader.json; GET /download/upgrade/{file}:
 * the packages of upgrade/; POST /support/upgrade/rolematch (UpgradeRoleMatch): whether the systemType is
 * one of upgrade/roles.txt (every one when the file is missing);</li>
 * <li>GET /support/catalogue/prodnames, /prodversions, /docinfos (its data the document list as JSON text),
 * POST /offline (docId, isOffline), /officedocs (filtered on docName; docName, fileType, docDownloadUrl): the
 * online catalogue of the packages of libraries/ ({@link LibraryCatalogue}); GET or HEAD
 * /download/library/{file}: the files of libraries/ (packages and documents, and {package}.zip) with byte
 * ranges, ?partNo=x002 their .p7s signature and ?partNo=4x001 (any [digit]x001 or x001) their .asc
 * signature; every download carries the SHA256 header, the digest of the file served;</li>
 * <li>GET /download/crl/libsign.zip (crlUrl.v2): crl/libsign.zip;</li>
 * <li>GET /support/offline/count (OfflineDownloadCountData) and /support/offline/list?size=
 * (OfflineDownloadListData): the number and the first entries of offline/tasks.json, the download tasks queued
 * on the website;</li>
 * <li>POST /support/follow/nodes (icslite.doc.node.info.query.url): the followed document nodes that have a
 * package follow/{nid}.zip; GET /download/node/{nid} (icslite.support.download.url): that package;</li>
 * <li>GET /support/messages/{lang} (ClientInfoList_*): messages/ClientInfoList_{lang}.json;</li>
 * <li>POST /support/privacy/record (AddOrUpdatePrivacyStatus) writes privacy/record.properties with the
 * statement version of privacy/statement.properties; GET /support/privacy/status (QueryPrivacyResignStatus)
 * answers the recorded status, "2" when the statement version changed since;</li>
 * <li>GET /support/ad (Ad.interface): ads/ad_{lang}.json, null without one;</li>
 * <li>POST /support/report/{name} (uem.pv/pp.report.url, UserCollectLog, icslite.download.verify.report.url):
 * appends the body to reports/{name}.log; GET /support/report/uem/canapply (UemReportCanApply): true;</li>
 * <li>GET /support/aspose/license (asposeLicense): aspose/license.xml; GET /support/pilot/control
 * (icslite.pilot.urldata.url): pilot/control.txt;</li>
 * <li>POST /houp/certificate/issue, /renew (icslite.houp.issue/renew.certificate.url): a client certificate for
 * the request certReqFile of the body, with its subject and key, signed with the server's key, answered as
 * {"result":{"certContent":...}};</li>
 * <li>/houp/software/** (icslite.houp.softwarelist.*.url, icslite.houp.version.properties.url): the software
 * catalogue of software/ ({@link SoftwareCatalogue}), answered as {"result":...}, and /houp/apply/list, /file
 * (icslite.houp.apply.*.url): no applications; POST /support/software/versions (QuerySoftSelectVersionList):
 * the versions of a product; GET /download/software/{path}: its files, with the same partNo signatures as the
 * libraries;</li>
 * <li>GET /support/readingpartner/map?libId=&amp;libVer=&amp;lang= (hdxReadingPartnerForMapUrl): the profile of
 * that package; /support/docs/{hdx,ics}, /support/readingpartner, /support/feedback/{hdx,ics,view}
 * (hdxDocPathUrl, icsDocPathUrl, hdxReadingPartnerUrl, *FeedbackInfoDataV2, viewFeedback): a page naming it;</li>
 * <li>GET /: a page for the connectivity checks; the sign-in paths /uniportal/** and /support/user/** are
 * {@link SignInStub}'s.</li>
 * </ul>
 * Answers are {"code":0,"msg":"SUCCESS","data":...}, {"code":-1,"msg":...} on a refused request, 404 for a
 * file the folder lacks.
 */
public final class SupportSiteStub implements AutoCloseable {
    static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private static final Map<String, String> SHA256 = new java.util.concurrent.ConcurrentHashMap<>();

    private static final DateTimeFormatter CRL_VERSION = DateTimeFormatter.ofPattern("yyyyMMdd")
            .withZone(ZoneOffset.ofHours(8));

    private final HttpsServer server;

    private final Path data;

    private final LibraryCatalogue catalogue;

    private final SignInStub signIn = new SignInStub();

    private final SoftwareCatalogue software;

    private final SiteTls tls;

    private SupportSiteStub(HttpsServer server, Path data, SiteTls tls) {
        this.server = server;
        this.data = data;
        this.tls = tls;
        this.catalogue = new LibraryCatalogue(data.resolve("libraries"));
        this.software = new SoftwareCatalogue(data.resolve("software"));
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param data the data folder
     * @param port port, 0 for a free one
     * @param hostNames host names the certificate names
     * @param trustStore where to write the certificate as a PKCS12 trust store, or null
     * @return the running server
     * @throws IOException the port can't be bound
     * @throws GeneralSecurityException the certificate can't be made
     */
    public static SupportSiteStub start(Path data, int port, List<String> hostNames, Path trustStore)
            throws IOException, GeneralSecurityException {
        SiteTls tls = SiteTls.create(hostNames);
        if (trustStore != null) {
            tls.writeTrustStore(trustStore);
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext()));
        server.setExecutor(Executors.newFixedThreadPool(8));
        SupportSiteStub stub = new SupportSiteStub(server, data, tls);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    /**
     * Starts the stand-in: {@code <data folder> [ports] [host name suffix] [trust store file]}, defaults 8443,
     * ".site.test" and none. Ports are separated by commas; every port after the first (443, where the code calls
     * a bare domain) is also listened on when it can be bound.
     *
     * @param args arguments
     * @throws Exception start failure
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: SupportSiteStub <data folder> [port,...] [host name suffix] [trust store file]");
            System.exit(2);
        }
        String[] ports = (args.length > 1 ? args[1] : "8443").split(",");
        String suffix = args.length > 2 ? args[2] : ".site.test";
        Path trustStore = args.length > 3 ? Paths.get(args[3]) : null;
        SupportSiteStub stub = start(Paths.get(args[0]), Integer.parseInt(ports[0]), hostNames(suffix), trustStore);
        System.out.println("support site stand-in on https://127.0.0.1:" + stub.port());
        for (int i = 1; i < ports.length; i++) {
            try {
                HttpsServer extra = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                        Integer.parseInt(ports[i])), 0);
                extra.setHttpsConfigurator(stub.server.getHttpsConfigurator());
                extra.setExecutor(stub.server.getExecutor());
                extra.createContext("/", stub::handle);
                extra.start();
                System.out.println("support site stand-in also on https://127.0.0.1:" + ports[i]);
            } catch (IOException e) {
                System.out.println("support site stand-in: port " + ports[i] + " can't be bound: " + e.getMessage());
            }
        }
    }

    /**
     * The host names of the url data's domains for a suffix.
     *
     * @param suffix the config server.domain.suffix
     * @return host names
     */
    public static List<String> hostNames(String suffix) {
        List<String> names = new ArrayList<>();
        for (String host : new String[] {"support", "forum", "download", "houp", "houp-download", "houp-issue",
            "uniportal"}) {
            names.add(host + suffix);
        }
        names.add("localhost");
        return names;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/uniportal") || path.startsWith("/support/user/")) {
                signIn.handle(exchange, path, query, readBody(exchange));
            } else if (path.startsWith("/houp/certificate/")) {
                certificate(exchange);
            } else if (path.startsWith("/houp/")) {
                houp(exchange, path, query);
            } else if (path.startsWith("/download/")) {
                download(exchange, path);
            } else {
                support(exchange, path, query);
            }
        } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
            sendJson(exchange, 400, error("the request body is not JSON"));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private void support(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String body = readBody(exchange);
        switch (path) {
            case "/" -> send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body>support site</body></html>".getBytes(StandardCharsets.UTF_8));
            case "/support/urldata" -> urlData(exchange);
            case "/support/upgrade/upgrader" -> sendFile(exchange, data.resolve("upgrade/liteUpgrader.json"));
            case "/support/upgrade/rolematch" -> roleMatch(exchange, body);
            case "/support/catalogue/prodnames" -> sendJson(exchange, 200, ok(catalogue.productNames()));
            case "/support/catalogue/prodversions" -> sendJson(exchange, 200,
                    ok(catalogue.productVersions(query.getOrDefault("prodname", ""), query.get("prodver"))));
            case "/support/catalogue/docinfos" -> sendJson(exchange, 200,
                    ok(MAPPER.writeValueAsString(catalogue.documents(query.getOrDefault("prodname", ""),
                            query.get("prodver"), query.get("lang"), downloadBase(exchange, "library")))));
            case "/support/catalogue/offline" -> offline(exchange, body);
            case "/support/catalogue/officedocs" -> officeDocs(exchange, body);
            case "/support/readingpartner/map" -> sendJson(exchange, 200, ok(libraryInfo(query)));
            case "/support/docs/hdx", "/support/docs/ics", "/support/readingpartner", "/support/feedback/hdx",
                "/support/feedback/ics", "/support/feedback/view" -> libraryPage(exchange, path, query);
            case "/support/follow/nodes" -> followNodes(exchange, body);
            case "/support/software/versions" -> sendJson(exchange, 200,
                    ok(software.selectVersions(bodyParams(body).getOrDefault("supTid", ""))));
            case "/support/offline/count" -> sendJson(exchange, 200, ok(offlineTasks().size()));
            case "/support/offline/list" -> {
                JsonNode tasks = offlineTasks();
                int size = Integer.parseInt(query.getOrDefault("size", String.valueOf(tasks.size())));
                List<JsonNode> first = new ArrayList<>();
                tasks.forEach(task -> {
                    if (first.size() < size) {
                        first.add(task);
                    }
                });
                sendJson(exchange, 200, ok(first));
            }
            case "/support/privacy/record" -> privacyRecord(exchange, body);
            case "/support/privacy/status" -> privacyStatus(exchange);
            case "/support/ad" -> ad(exchange, query.getOrDefault("lang", "en"));
            case "/support/report/uem/canapply" -> sendJson(exchange, 200, ok(Boolean.TRUE));
            case "/support/aspose/license" -> sendFile(exchange, data.resolve("aspose/license.xml"));
            case "/support/pilot/control" -> sendFile(exchange, data.resolve("pilot/control.txt"));
            default -> supportByPrefix(exchange, path, body);
        }
    }

    private void supportByPrefix(HttpExchange exchange, String path, String body) throws IOException {
        String name = lastSegment(path);
        if (path.startsWith("/support/upgrade/client/")) {
            sendFile(exchange, data.resolve("upgrade/upgradeJson.json"));
        } else if (path.startsWith("/support/messages/")) {
            sendFile(exchange, data.resolve("messages/ClientInfoList_" + name + ".json"));
        } else if (path.startsWith("/support/report/") && "POST".equals(exchange.getRequestMethod())) {
            Path file = data.resolve("reports").resolve(name + ".log");
            Files.createDirectories(file.getParent());
            Files.writeString(file, body.replace('\n', ' ') + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            sendJson(exchange, 200, ok(Boolean.TRUE));
        } else {
            sendJson(exchange, 404, error("no such service: " + path));
        }
    }

    /**
     * The profile of the package a topic page names (libId, libVer, lang), empty when the folder has none.
     */
    private Map<String, String> libraryInfo(Map<String, String> query) throws IOException {
        for (LibraryCatalogue.Library lib : catalogue.libraries()) {
            if (lib.get("libId").equals(query.get("libId")) && lib.get("libVersion").equals(query.get("libVer"))
                    && (!query.containsKey("lang") || lib.get("language").equals(query.get("lang")))) {
                Map<String, String> info = new LinkedHashMap<>();
                info.put("libName", lib.get("libName"));
                info.put("productName", lib.productName());
                info.put("productVersion", lib.get("productVersion"));
                return info;
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * The pages a topic view links to (document path, feedback, reading partner): the library they name.
     */
    private void libraryPage(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        StringBuilder page = new StringBuilder("<html><body><h1>").append(StringEscapeUtils.escapeHtml4(path)).append("</h1><dl>");
        for (Map.Entry<String, String> entry : libraryInfo(query).entrySet()) {
            page.append("<dt>").append(StringEscapeUtils.escapeHtml4(entry.getKey())).append("</dt><dd>")
                    .append(StringEscapeUtils.escapeHtml4(entry.getValue())).append("</dd>");
        }
        page.append("</dl></body></html>");
        send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void houp(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String body = readBody(exchange);
        JsonNode json = body.isBlank() ? null : MAPPER.readTree(body);
        Object result = software.answer(path, query, json, downloadBase(exchange, "software"));
        if (result == null) {
            sendJson(exchange, 404, Map.of("code", -1, "msg", "no such service or item: " + path));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("result", result);
        sendJson(exchange, 200, answer);
    }

    private void certificate(HttpExchange exchange) throws IOException {
        String request = bodyParams(readBody(exchange)).getOrDefault("certReqFile", "");
        try {
            sendJson(exchange, 200, Map.of("code", 0, "result", Map.of("certContent", tls.issue(request))));
        } catch (IOException | GeneralSecurityException e) {
            sendJson(exchange, 400, error("no valid certificate request: " + e.getMessage()));
        }
    }

    private void urlData(HttpExchange exchange) throws IOException {
        Path file = data.resolve("urlData.json");
        if (!Files.isRegularFile(file)) {
            sendJson(exchange, 200, error("no url data"));
            return;
        }
        ObjectNode urlData = (ObjectNode) MAPPER.readTree(file.toFile());
        Path crl = data.resolve("crl/libsign.zip");
        if (Files.isRegularFile(crl)) {
            urlData.put("crlVersion", CRL_VERSION.format(Files.getLastModifiedTime(crl).toInstant()));
        }
        sendJson(exchange, 200, ok(urlData));
    }

    private void roleMatch(HttpExchange exchange, String body) throws IOException {
        Path roles = data.resolve("upgrade/roles.txt");
        String systemType = bodyParams(body).getOrDefault("systemType", "");
        boolean matches = !Files.exists(roles)
                || Files.readAllLines(roles, StandardCharsets.UTF_8).stream().anyMatch(r -> r.trim().equals(systemType));
        sendJson(exchange, 200, ok(matches));
    }

    private void offline(HttpExchange exchange, String body) throws IOException {
        JsonNode queries = MAPPER.readTree(body.isBlank() ? "[]" : body);
        if (!queries.isArray()) {
            sendJson(exchange, 200, error("a list of documents is expected"));
            return;
        }
        List<Map<String, Object>> answers = new ArrayList<>();
        for (JsonNode query : queries) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("docId", query.path("docId").asText());
            answer.put("isOffline", catalogue.isOffline(query.path("resType").asText(), query.path("libId").asText(),
                    query.path("lang").asText()));
            answers.add(answer);
        }
        sendJson(exchange, 200, ok(answers));
    }

    private void officeDocs(HttpExchange exchange, String body) throws IOException {
        Map<String, String> params = bodyParams(body);
        String key = params.getOrDefault("docName", "").toLowerCase(java.util.Locale.ROOT);
        List<Map<String, Object>> docs = new ArrayList<>();
        Map<String, Integer> types = new LinkedHashMap<>();
        if (Files.isDirectory(catalogue.folder())) {
            try (var files = Files.list(catalogue.folder())) {
                for (Path file : files.sorted().toList()) {
                    String name = file.getFileName().toString();
                    String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT) : "";
                    if (List.of("hdx", "hwics", "p7s", "asc").contains(ext) || !name.toLowerCase(java.util.Locale.ROOT).contains(key)) {
                        continue;
                    }
                    String fileType = "FT-" + officeType(ext);
                    Map<String, Object> doc = new LinkedHashMap<>();
                    doc.put("docName", name);
                    doc.put("fileType", fileType);
                    doc.put("docDownloadUrl", downloadBase(exchange, "library")
                            + URLEncoder.encode(name, StandardCharsets.UTF_8));
                    docs.add(doc);
                    types.merge(fileType, 1, Integer::sum);
                }
            }
        }
        List<Map<String, Object>> typeList = new ArrayList<>();
        types.forEach((type, count) -> typeList.add(new LinkedHashMap<>(Map.of("typeId", type, "count", count))));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", docs.size());
        result.put("docList", docs);
        result.put("typeList", typeList);
        sendJson(exchange, 200, ok(result));
    }

    private static String officeType(String ext) {
        return switch (ext) {
            case "txt" -> "txt";
            case "xls", "xlsx" -> "xls";
            case "htm", "html" -> "htm";
            case "doc", "docx" -> "word";
            case "ppt", "pptx" -> "ppt";
            case "pdf" -> "pdf";
            case "mp4", "avi" -> "media";
            default -> "others";
        };
    }

    /**
     * The document nodes asked for (a JSON list of node ids) that have a resource package follow/{nid}.zip:
     * its top folder is the node's name, its modification time the node's lastUpdateTime.
     */
    private void followNodes(HttpExchange exchange, String body) throws IOException {
        JsonNode ids = MAPPER.readTree(body.isBlank() ? "[]" : body);
        if (!ids.isArray()) {
            sendJson(exchange, 200, error("a list of node ids is expected"));
            return;
        }
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (JsonNode id : ids) {
            Path zip = inFolder(data.resolve("follow"), lastSegment(id.asText()) + ".zip");
            if (zip == null) {
                continue;
            }
            String name = "";
            try (java.util.zip.ZipFile file = new java.util.zip.ZipFile(zip.toFile())) {
                var entries = file.entries();
                if (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    name = entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry;
                }
            }
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("nid", id.asText());
            node.put("mid", "sup_doc");
            node.put("name", name);
            node.put("lastUpdateTime", String.valueOf(Files.getLastModifiedTime(zip).toMillis()));
            nodes.add(node);
        }
        sendJson(exchange, 200, ok(nodes));
    }

    private JsonNode offlineTasks() throws IOException {
        Path file = data.resolve("offline/tasks.json");
        JsonNode tasks = Files.isRegularFile(file) ? MAPPER.readTree(file.toFile()) : MAPPER.createArrayNode();
        return tasks.isArray() ? tasks : MAPPER.createArrayNode();
    }

    private void privacyRecord(HttpExchange exchange, String body) throws IOException {
        Map<String, String> params = bodyParams(body);
        String status = params.get("recordStatus");
        if (!"0".equals(status) && !"1".equals(status)) {
            sendJson(exchange, 200, error("recordStatus must be 0 or 1"));
            return;
        }
        Properties record = new Properties();
        record.setProperty("status", status);
        record.setProperty("statementVersion", statementVersion());
        record.setProperty("clientVersion", params.getOrDefault("clientVersion", ""));
        record.setProperty("time", Instant.now().toString());
        Path file = data.resolve("privacy/record.properties");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            record.store(out, "privacy statement record");
        }
        sendJson(exchange, 200, ok(Boolean.TRUE));
    }

    private void privacyStatus(HttpExchange exchange) throws IOException {
        Path file = data.resolve("privacy/record.properties");
        if (!Files.exists(file)) {
            sendJson(exchange, 200, ok("0"));
            return;
        }
        Properties record = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            record.load(in);
        }
        String status = record.getProperty("status", "0");
        if ("1".equals(status) && !record.getProperty("statementVersion", "").equals(statementVersion())) {
            status = "2";
        }
        sendJson(exchange, 200, ok(status));
    }

    private String statementVersion() throws IOException {
        Path file = data.resolve("privacy/statement.properties");
        Properties statement = new Properties();
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                statement.load(in);
            }
        }
        return statement.getProperty("version", "");
    }

    private void ad(HttpExchange exchange, String lang) throws IOException {
        Path file = data.resolve("ads/ad_" + lastSegment(lang) + ".json");
        sendJson(exchange, 200, ok(Files.isRegularFile(file) ? MAPPER.readTree(file.toFile()) : null));
    }

    private void download(HttpExchange exchange, String path) throws IOException {
        // /download/{library|node|software|upgrade|crl}/{file}
        String[] parts = path.split("/", 4);
        if (parts.length < 4) {
            sendJson(exchange, 404, error("no such file"));
            return;
        }
        Path file = switch (parts[2]) {
            case "library" -> catalogue.file(URLDecoder.decode(parts[3], StandardCharsets.UTF_8)
                    + signatureSuffix(parseForm(exchange.getRequestURI().getRawQuery()).get("partNo")));
            case "node" -> inFolder(data.resolve("follow"), lastSegment(parts[3]) + ".zip");
            case "software" -> inFolder(data.resolve("software"), URLDecoder.decode(parts[3], StandardCharsets.UTF_8)
                    + signatureSuffix(parseForm(exchange.getRequestURI().getRawQuery()).get("partNo")));
            case "upgrade", "crl" -> inFolder(data.resolve(parts[2]), URLDecoder.decode(parts[3], StandardCharsets.UTF_8));
            default -> null;
        };
        if (file == null) {
            sendJson(exchange, 404, error("no such file: " + path));
            return;
        }
        sendRange(exchange, file);
    }

    /**
     * The download service names a file's parts by partNo: x002 is its CMS signature (.p7s), [digit]x001 and
     * x001 its PGP signature (.asc), any other part number the file itself.
     */
    private static String signatureSuffix(String partNo) {
        if (partNo == null) {
            return "";
        }
        if ("x002".equals(partNo)) {
            return ".p7s";
        }
        return partNo.matches("\\w?x001") ? ".asc" : "";
    }

    private static Path inFolder(Path folder, String name) {
        Path file = folder.resolve(name).normalize();
        return file.startsWith(folder.normalize()) && Files.isRegularFile(file) ? file : null;
    }

    /**
     * Serves a file whole or the byte range the Range header asks for, with the file name in
     * Content-Disposition; HEAD answers the headers alone.
     */
    private static void sendRange(HttpExchange exchange, Path file) throws IOException {
        long size = Files.size(file);
        long start = 0;
        long end = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher matcher = RANGE.matcher(range.trim());
            if (!matcher.matches() || (matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            if (matcher.group(1).isEmpty()) {
                start = Math.max(0, size - Long.parseLong(matcher.group(2)));
            } else {
                start = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(matcher.group(2)));
                }
            }
            if (start > end || start >= size) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        long length = end - start + 1;
        exchange.getResponseHeaders().set("SHA256", sha256(file));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
                + URLEncoder.encode(file.getFileName().toString(), StandardCharsets.UTF_8) + "\"");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length);
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[32768];
            long left = length;
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    /**
     * The SHA-256 digest of a file in hex, kept while the file's size and time stay.
     */
    private static String sha256(Path file) throws IOException {
        String key = file + "|" + Files.size(file) + "|" + Files.getLastModifiedTime(file).toMillis();
        String known = SHA256.get(key);
        if (known != null) {
            return known;
        }
        try (InputStream in = Files.newInputStream(file)) {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[32768];
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
            String hex = java.util.HexFormat.of().formatHex(digest.digest());
            SHA256.put(key, hex);
            return hex;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String downloadBase(HttpExchange exchange, String kind) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String hostName = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
        String download = hostName.contains(".") ? "download" + hostName.substring(hostName.indexOf('.')) : hostName;
        return "https://" + download + ":" + exchange.getLocalAddress().getPort() + "/download/" + kind + "/";
    }

    private static void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            sendJson(exchange, 404, error("no such file: " + file.getFileName()));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file));
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "SUCCESS");
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> error(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", -1);
        answer.put("msg", msg);
        answer.put("data", null);
        return answer;
    }

    static void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(answer));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The parameters of a request body: a JSON object or a form.
     */
    static Map<String, String> bodyParams(String body) {
        String trimmed = body == null ? "" : body.trim();
        if (trimmed.startsWith("{")) {
            Map<String, String> params = new LinkedHashMap<>();
            try {
                MAPPER.readTree(trimmed).fields().forEachRemaining(e -> params.put(e.getKey(),
                        e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString()));
            } catch (IOException e) {
                // not JSON after all: no parameters
            }
            return params;
        }
        return parseForm(trimmed);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String lastSegment(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.replaceAll("[^\\w.-]", "");
    }
}
