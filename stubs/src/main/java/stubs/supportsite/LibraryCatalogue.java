// Stand-in for the support website's online documentation catalogue: lists the products, versions and documents of a folder of library packages (.hdx, .hwics).
package stubs.supportsite;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the packages of one folder on every request. A package is a zip holding a profile.xml: at the root
 * for .hdx (libId, libVersion, libName, productType, productVersion, issueDate, language, libType), under
 * resources/infocenter_service/ for .hwics (the same leaf elements, projectId for the project). Files of other
 * kinds in the folder are not listed but are served as downloads.
 */
final class LibraryCatalogue {
    private static final String HWICS_PROFILE = "resources/infocenter_service/profile.xml";

    private final Path folder;

    LibraryCatalogue(Path folder) {
        this.folder = folder;
    }

    Path folder() {
        return folder;
    }

    /**
     * One package: its file and the leaf elements of its profile.xml.
     */
    record Library(Path file, String type, Map<String, String> profile) {
        String get(String key) {
            return profile.getOrDefault(key, "");
        }

        String productName() {
            return get("productType").isEmpty() ? get("productName") : get("productType");
        }

        String projectId() {
            return get("projectId").isEmpty() ? get("projectid") : get("projectId");
        }
    }

    List<Library> libraries() throws IOException {
        List<Library> result = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return result;
        }
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.sorted().toList()) {
                String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
                if (name.endsWith(".hdx")) {
                    readProfile(file, "profile.xml").ifPresent(p -> result.add(new Library(file, "hdx", p)));
                } else if (name.endsWith(".hwics")) {
                    readProfile(file, HWICS_PROFILE).ifPresent(p -> result.add(new Library(file, "hwics", p)));
                }
            }
        }
        return result;
    }

    private static java.util.Optional<Map<String, String>> readProfile(Path file, String entryName) {
        try (ZipFile zip = new ZipFile(file.toFile())) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                return java.util.Optional.empty();
            }
            try (InputStream in = zip.getInputStream(entry)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document document = factory.newDocumentBuilder().parse(in);
                Map<String, String> profile = new LinkedHashMap<>();
                collectLeaves(document.getDocumentElement(), profile);
                return java.util.Optional.of(profile);
            }
        } catch (Exception e) {
            // not a readable package: left out of the catalogue
            return java.util.Optional.empty();
        }
    }

    private static void collectLeaves(Element element, Map<String, String> profile) {
        NodeList children = element.getChildNodes();
        boolean hasElementChild = false;
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element childElement) {
                hasElementChild = true;
                // the elements of a target section describe another library: the package's own come first
                if (!"target".equals(childElement.getTagName())) {
                    collectLeaves(childElement, profile);
                }
            }
        }
        if (!hasElementChild) {
            profile.putIfAbsent(element.getTagName(), element.getTextContent().trim());
        }
    }

    Collection<String> productNames() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        libraries().forEach(lib -> names.add(lib.productName()));
        names.remove("");
        return names;
    }

    Collection<String> productVersions(String productName, String versionPrefix) throws IOException {
        TreeSet<String> versions = new TreeSet<>();
        for (Library lib : libraries()) {
            if (lib.productName().equalsIgnoreCase(productName)
                    && startsWithIgnoreCase(lib.get("productVersion"), versionPrefix)) {
                versions.add(lib.get("productVersion"));
            }
        }
        return versions;
    }

    /**
     * The documents of a product (and version, when given) in the answer shape of the document query.
     *
     * @param downloadBase base URL of the download service, the file name and the document part number are
     *        appended
     */
    List<Map<String, Object>> documents(String productName, String productVersion, String lang, String downloadBase)
            throws IOException {
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Library lib : libraries()) {
            if (!lib.productName().equalsIgnoreCase(productName)) {
                continue;
            }
            if (!isBlank(productVersion) && !lib.get("productVersion").equalsIgnoreCase(productVersion)) {
                continue;
            }
            if (!isBlank(lang) && !"all".equalsIgnoreCase(lang) && !lib.get("language").equalsIgnoreCase(lang)) {
                continue;
            }
            String fileName = lib.file().getFileName().toString();
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("productName", lib.productName());
            doc.put("productVersion", lib.get("productVersion"));
            doc.put("projectId", lib.projectId());
            doc.put("lang", lib.get("language"));
            doc.put("libId", lib.get("libId"));
            doc.put("libName", lib.get("libName"));
            doc.put("libVersion", lib.get("libVersion"));
            doc.put("libType", lib.get("libType"));
            doc.put("issueDate", lib.get("issueDate"));
            doc.put("customerName", lib.get("customerName"));
            doc.put("autoUpdateToMe", lib.get("autoUpdateToMe"));
            doc.put("autoUpdateFromMe", lib.get("autoUpdateFromMe"));
            doc.put("size", String.valueOf(Files.size(lib.file())));
            doc.put("filePath", fileName);
            doc.put("downloadUrl", downloadBase + fileName + "?partNo=4001");
            doc.put("type", lib.type());
            docs.add(doc);
        }
        return docs;
    }

    /**
     * Whether a document asked about is no longer offered: no package of the folder has its library id
     * (hdx) or project id (hwics) with its language.
     */
    boolean isOffline(String resType, String libId, String lang) throws IOException {
        for (Library lib : libraries()) {
            String id = "ics".equalsIgnoreCase(resType) ? lib.projectId() : lib.get("libId");
            if (id.equalsIgnoreCase(libId) && (isBlank(lang) || lib.get("language").equalsIgnoreCase(lang))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A file of the folder by name, null when the name leaves the folder or no such file exists.
     */
    Path file(String name) {
        Path file = folder.resolve(name).normalize();
        return file.startsWith(folder.normalize()) && Files.isRegularFile(file) ? file : null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static boolean startsWithIgnoreCase(String value, String prefix) {
        return isBlank(prefix) || value.toLowerCase(Locale.ROOT).startsWith(prefix.trim().toLowerCase(Locale.ROOT));
    }
}
