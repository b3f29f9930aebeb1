// Stand-in for the support website's online documentation catalogue: lists the products, versions and documents of a folder of library packages (.hdx, .hwics).
package stubs.supportsite;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the packages of one folder on every request. A package is a zip holding a profile.xml: at the root
 * for .hdx (libId, libVersion, libName, productType, productVersion, issueDate, language, libType), under
 * resources/infocenter_service/ for .hwics (productname, productversion, projectid, resourcelibname,
 * resourcelibversion, issuedate, language, libid). Files of other kinds in the folder are not listed but are
 * served as downloads. A package is offered for download as {@code <file>.zip}, a zip holding it at its root
 * (the document's place), made in the folder library-zips beside this one.
 */
final class LibraryCatalogue {
    private static final String HWICS_PROFILE = "resources/infocenter_service/profile.xml";

    /**
     * The .hwics profile's names of the .hdx profile's elements.
     */
    private static final Map<String, String> HWICS_KEYS = Map.of("productType", "productname", "productVersion",
            "productversion", "projectId", "projectid", "libId", "libid", "libName", "resourcelibname", "libVersion",
            "resourcelibversion", "issueDate", "issuedate");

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
        /**
         * A profile value by its .hdx profile name.
         */
        String get(String key) {
            return profile.getOrDefault("hwics".equals(type) ? HWICS_KEYS.getOrDefault(key, key) : key, "");
        }

        String productName() {
            return get("productType");
        }

        String projectId() {
            return get("projectId");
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
     * The documents of a product (and version, when given) in the answer shape of the document query, with the
     * platform types the program compares ("HDX", "hwics").
     *
     * @param downloadBase base URL of the download service, the zip's name, the document part number, mid and
     *        nid are appended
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
            doc.put("packageSize", String.valueOf(Files.size(lib.file())));
            doc.put("place", fileName);
            doc.put("docDownloadUrl", downloadBase + URLEncoder.encode(fileName, StandardCharsets.UTF_8)
                    + ".zip?partNo=4001&mid=sup_doc&nid=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
            doc.put("libPlatFormType", "hdx".equals(lib.type()) ? "HDX" : "hwics");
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
     * A file of the folder by name, or the zip of a package ({@code <package>.zip}), null when the name leaves
     * the folder or no such file exists.
     */
    synchronized Path file(String name) throws IOException {
        Path file = folder.resolve(name).normalize();
        if (!file.startsWith(folder.normalize())) {
            return null;
        }
        if (Files.isRegularFile(file)) {
            return file;
        }
        Path pkg = file.resolveSibling(file.getFileName().toString().replaceFirst("\\.zip$", ""));
        String pkgName = pkg.getFileName().toString().toLowerCase(Locale.ROOT);
        if (!name.endsWith(".zip") || !Files.isRegularFile(pkg)
                || !(pkgName.endsWith(".hdx") || pkgName.endsWith(".hwics"))) {
            return null;
        }
        Path zip = folder.resolveSibling("library-zips").resolve(name);
        if (!Files.isRegularFile(zip) || Files.getLastModifiedTime(zip).compareTo(Files.getLastModifiedTime(pkg)) < 0) {
            Files.createDirectories(zip.getParent());
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
                out.putNextEntry(new ZipEntry(pkg.getFileName().toString()));
                Files.copy(pkg, out);
                out.closeEntry();
            }
        }
        return zip;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    private static boolean startsWithIgnoreCase(String value, String prefix) {
        return isBlank(prefix) || value.toLowerCase(Locale.ROOT).startsWith(prefix.trim().toLowerCase(Locale.ROOT));
    }
}
