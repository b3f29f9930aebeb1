// Stand-in for the software download site's catalogue (HOUP software list): product lines, products, versions, software and documents of a folder tree.
package stubs.supportsite;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * The folder holds {@code <product line>/<product>/<version>/}: the files of a version are its software
 * ({@code <file>.asc} and {@code <file>.p7s} beside a file are its signatures), {@code docs/<type>/} holds its
 * documents by type and an optional {@code version.properties} its properties (versionFor, versionType,
 * versionDesc, reclaimTime). Folder names are the ids and names; the program's ids may carry a "PBI1-" or
 * "PBI2-" prefix. A software file's download URL carries mid=sup_sw and its nid (its path in the folder), a
 * document's mid=sup_doc.
 * Answers are {"result": ...}.
 */
final class SoftwareCatalogue {
    private final Path folder;

    SoftwareCatalogue(Path folder) {
        this.folder = folder;
    }

    Object answer(String path, Map<String, String> params, JsonNode body, String downloadBase) throws IOException {
        return switch (path) {
            case "/houp/software/productline" -> named(dirs(folder), "productLineId", "productLineName");
            case "/houp/software/product" -> named(dirs(folder.resolve(id(params.get("productLineId")))),
                    "productId", "productName");
            case "/houp/software/version" -> versions(id(params.get("productId")), id(params.get("productName")));
            case "/houp/software/software" -> software(text(body, "productLineId"), text(body, "productId"),
                    text(body, "versionId"), downloadBase);
            case "/houp/software/apply" -> "";
            case "/houp/software/documenttype" -> documentTypes(versionDir(text(body, "productLineId"),
                    text(body, "productId"), text(body, "versionId")));
            case "/houp/software/documentfiles" -> documents(text(body, "productLineId"), text(body, "productId"),
                    text(body, "versionId"), text(body, "documentTypeKey"), downloadBase);
            case "/houp/software/versionproperties" -> versionProperties(id(params.get("versionId")));
            case "/houp/software/productsuggest" -> suggest(params.getOrDefault("keyword", ""),
                    Integer.parseInt(params.getOrDefault("size", "10")));
            // no version asks for an application here, so there are none to list
            case "/houp/apply/list", "/houp/apply/file" -> page(List.of());
            default -> null;
        };
    }

    private static String text(JsonNode body, String key) {
        return id(body == null ? "" : body.path(key).asText(""));
    }

    /**
     * The folder name of an id the program sent, without its "PBI1-" style prefix.
     */
    private static String id(String value) {
        String id = value == null ? "" : value.replaceFirst("^PBI\\d-", "");
        return id.replaceAll("[/\\\\]", "");
    }

    private static List<Path> dirs(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(Files::isDirectory).filter(p -> !"docs".equals(p.getFileName().toString()))
                    .sorted().toList();
        }
    }

    private static List<Path> files(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(Files::isRegularFile).filter(p -> {
                String name = p.getFileName().toString();
                return !name.endsWith(".asc") && !name.endsWith(".p7s") && !"version.properties".equals(name);
            }).sorted().toList();
        }
    }

    private static List<Map<String, Object>> named(List<Path> dirs, String idKey, String nameKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Path dir : dirs) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put(idKey, dir.getFileName().toString());
            item.put(nameKey, dir.getFileName().toString());
            result.add(item);
        }
        return result;
    }

    private Path productDir(String productId) throws IOException {
        for (Path line : dirs(folder)) {
            Path product = line.resolve(productId);
            if (!productId.isEmpty() && Files.isDirectory(product)) {
                return product;
            }
        }
        return null;
    }

    private Path versionDir(String lineId, String productId, String versionId) throws IOException {
        Path product = lineId.isEmpty() ? productDir(productId) : folder.resolve(lineId).resolve(productId);
        return product == null || versionId.isEmpty() ? null : product.resolve(versionId);
    }

    /**
     * The versions of a product: by its id, or (as the program asks with a granulation name) by product line
     * name and product name.
     */
    private Map<String, Object> versions(String productId, String productName) throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        Path product = productDir(productId);
        if (product == null && !productId.isEmpty() && !productName.isEmpty()) {
            product = folder.resolve(productId).resolve(productName);
        }
        for (Path version : product == null ? List.<Path>of() : dirs(product)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("versionId", version.getFileName().toString());
            item.put("versionName", version.getFileName().toString());
            item.put("publishTime", Instant.ofEpochMilli(Files.getLastModifiedTime(version).toMillis()).toString());
            data.add(item);
        }
        return page(data);
    }

    /**
     * The versions of a product for the version picker (QuerySoftSelectVersionList).
     */
    List<Map<String, Object>> selectVersions(String productId) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        Path product = productDir(id(productId));
        for (Path version : product == null ? List.<Path>of() : dirs(product)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("termId", version.getFileName().toString());
            item.put("name", version.getFileName().toString());
            item.put("issueTime", Instant.ofEpochMilli(Files.getLastModifiedTime(version).toMillis()).toString());
            item.put("category", "");
            item.put("subVersionList", List.of());
            result.add(item);
        }
        return result;
    }

    private Map<String, Object> software(String lineId, String productId, String versionId, String downloadBase)
            throws IOException {
        Path version = versionDir(lineId, productId, versionId);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Path file : version == null ? List.<Path>of() : files(version)) {
            String nid = folder.relativize(file).toString().replace('\\', '/');
            Map<String, Object> item = fileItem(file, downloadBase, "3001&mid=sup_sw&nid="
                    + URLEncoder.encode(nid, StandardCharsets.UTF_8));
            item.put("nid", nid);
            item.put("asc", signature(file, ".asc", downloadBase, "x001"));
            item.put("p7s", signature(file, ".p7s", downloadBase, "x002"));
            data.add(item);
        }
        return page(data);
    }

    private List<Map<String, Object>> documentTypes(Path version) throws IOException {
        return version == null ? List.of() : named(dirs(version.resolve("docs")), "documentTypeKey", "documentTypeName");
    }

    private Map<String, Object> documents(String lineId, String productId, String versionId, String typeKey,
            String downloadBase) throws IOException {
        Path version = versionDir(lineId, productId, versionId);
        List<Map<String, Object>> data = new ArrayList<>();
        List<Path> types = version == null ? List.of() : dirs(version.resolve("docs"));
        for (Path type : types) {
            if (!typeKey.isEmpty() && !type.getFileName().toString().equals(typeKey)) {
                continue;
            }
            for (Path file : files(type)) {
                Map<String, Object> item = fileItem(file, downloadBase, "4001&mid=sup_doc");
                Map<String, Object> asc = signature(file, ".asc", downloadBase, "4x001");
                if (asc != null) {
                    item.put("ascFileName", asc.get("fileName"));
                    item.put("ascDownloadUrl", asc.get("downloadUrl"));
                }
                data.add(item);
            }
        }
        return page(data);
    }

    private Map<String, Object> fileItem(Path file, String downloadBase, String partNo) throws IOException {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("fileName", file.getFileName().toString());
        item.put("fileSize", String.valueOf(Files.size(file)));
        item.put("publishTime", Instant.ofEpochMilli(Files.getLastModifiedTime(file).toMillis()).toString());
        item.put("downloadUrl", downloadUrl(file, downloadBase) + "?partNo=" + partNo);
        return item;
    }

    private Map<String, Object> signature(Path file, String suffix, String downloadBase, String partNo) {
        Path sign = file.resolveSibling(file.getFileName() + suffix);
        if (!Files.isRegularFile(sign)) {
            return null;
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("fileName", sign.getFileName().toString());
        item.put("downloadUrl", downloadUrl(file, downloadBase) + "?partNo=" + partNo);
        return item;
    }

    private String downloadUrl(Path file, String downloadBase) {
        StringBuilder url = new StringBuilder(downloadBase);
        for (Path part : folder.relativize(file)) {
            url.append(url.charAt(url.length() - 1) == '/' ? "" : "/")
                    .append(URLEncoder.encode(part.toString(), StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return url.toString();
    }

    private Map<String, Object> versionProperties(String versionId) throws IOException {
        for (Path line : dirs(folder)) {
            for (Path product : dirs(line)) {
                Path file = product.resolve(versionId).resolve("version.properties");
                if (!versionId.isEmpty() && Files.isRegularFile(file)) {
                    Properties properties = new Properties();
                    try (InputStream in = Files.newInputStream(file)) {
                        properties.load(in);
                    }
                    Map<String, Object> result = new LinkedHashMap<>();
                    for (String key : new String[] {"versionFor", "versionType", "versionDesc", "reclaimTime"}) {
                        result.put(key, properties.getProperty(key, ""));
                    }
                    return result;
                }
            }
        }
        return null;
    }

    private List<Map<String, Object>> suggest(String keyword, int size) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        for (Path line : dirs(folder)) {
            for (Path product : dirs(line)) {
                String name = product.getFileName().toString();
                if (result.size() < size && name.toLowerCase(Locale.ROOT).contains(key)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("productLine", Map.of("productLineId", line.getFileName().toString(),
                            "productLineName", line.getFileName().toString()));
                    item.put("product", Map.of("productId", name, "productName", name));
                    result.add(item);
                }
            }
        }
        return result;
    }

    private static Map<String, Object> page(List<Map<String, Object>> data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", data.size());
        result.put("data", data);
        return result;
    }
}
