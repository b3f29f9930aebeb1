/*
 * Sets up, once per JVM, an application root and a local HTTPS stub of the support site that
 * handlers reach under their usual host names. start writes a hosts file that maps those names to
 * the loopback address, starts the stub on a free port, and rewrites the shipped url data to that
 * port. It then writes the config and version files, initialises config and i18n, and registers
 * the authorization bean in a Spring context. The write, hdxPackage and hwicsPackage helpers put
 * per-test content in the stub's data folder.
 */
package com.huawei.support.icslite.business.common;

import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icslite.business.authorization.service.UniportalAuthorizationBusiness;
import com.huawei.support.icslite.business.authorization.serviceimpl.UniportalAuthorizationBusinessHandler;
import com.huawei.support.icslite.config.AppRootFixture;
import com.huawei.support.icslite.config.init.ConfigInitHandler;
import com.huawei.support.icslite.i18n.init.I18nResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.context.support.GenericApplicationContext;

import stubs.supportsite.SupportSiteStub;

/**
 * One application root per test JVM whose url data (the shipped upgrade/urlData.json) points at the
 * support site stand-in: the host names end with config server.domain.suffix and resolve to 127.0.0.1
 * through the JDK hosts file, and the program trusts the stand-in's certificate through its own switch
 * system.cert.verify.switch.status=0. Call {@link #start()} before the first handler is touched.
 */
public final class SupportSiteFixture {
    /**
     * Appended to each stub host name; the same value goes into both the hosts file and
     * server.domain.suffix, so the names the program builds resolve locally.
     */
    public static final String SUFFIX = ".site.test";

    private static Path root;

    private static Path data;

    private static SupportSiteStub stub;

    private SupportSiteFixture() {
    }

    /**
     * Synchronized with the null check so that test classes in one JVM share one root and one
     * stub; later calls return the running stub without repeating setup.
     */
    public static synchronized SupportSiteStub start() throws Exception {
        if (stub != null) {
            return stub;
        }
        root = AppRootFixture.appRoot();
        Path hosts = root.resolve("hosts");
        Files.writeString(hosts, "127.0.0.1 " + String.join(" ", SupportSiteStub.hostNames(SUFFIX)) + "\n");
        // The JDK reads this property when it sets up name lookup, so it has to be set before the
        // first lookup in the JVM.
        System.setProperty("jdk.net.hosts.file", hosts.toString());

        data = root.resolve("site");
        Files.createDirectories(data.resolve("libraries"));
        // Port 0 lets the stub take a free port, which port() reads back below.
        stub = SupportSiteStub.start(data, 0, SupportSiteStub.hostNames(SUFFIX), null);
        Path shipped = Paths.get(System.getProperty("basedir", "."),
                "009_icslite/src/main/approot/upgrade/urlData.json");
        // The shipped url data names port 8443, and each ":8443/" is rewritten to the stub's port;
        // for example, with port 51234 it becomes ":51234/".
        String urlData = Files.readString(shipped).replace(":8443/", ":" + stub.port() + "/");
        write(root.resolve("upgrade/urlData.json"), urlData);
        // The same rewritten url data is also placed in the stub's data folder.
        write(data.resolve("urlData.json"), urlData);
        // English language, network on (status 1), certificate check switch off (0) so the stub's
        // own certificate is accepted, and the host suffix from above.
        write(root.resolve("conf/icsLiteDefaultConfig.properties"), "system.lang=en\n"
                + "server.domain.suffix=" + SUFFIX + "\nsystem.network.status=1\n"
                + "system.cert.verify.switch.status=0\ngranulation.name=ICS Lite\n");
        write(root.resolve("conf/softwareVersion.xml"),
                "<softwares><software name=\"reader\" version=\"1.0\" publishTime=\"2026-01-01\"/></softwares>\n");
        Files.createDirectories(root.resolve("userdata"));
        // Init runs only after the config files above exist, so it reads them.
        ConfigInitHandler.getInstance().init();
        I18nResources.INSTANCE.initResourceBundle("en", "ICS Lite");
        // the bean the request interceptors look up by name (BeanInstance registers it in the program)
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean("uniportalAuthorizationBusiness", UniportalAuthorizationBusiness.class,
                UniportalAuthorizationBusinessHandler::getInstance);
        context.refresh();
        // Installs the context in SpringContextUtil so that lookups by bean name find the handler
        // singleton.
        new SpringContextUtil().setApplicationContext(context);
        return stub;
    }

    public static Path root() {
        return root;
    }

    /**
     * The stand-in's data folder.
     *
     * @return folder
     */
    public static Path data() {
        return data;
    }

    /**
     * Creates missing parent folders first, then replaces the file's whole content as UTF-8.
     */
    public static void write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content, StandardCharsets.UTF_8);
    }

    /**
     * Writes a library package (.hdx) with its profile.xml into the stand-in's library folder.
     */
    public static Path hdxPackage(String fileName, String libId, String product, String version, String lang)
            throws IOException {
        // The profile is built by plain concatenation with no escaping, so the arguments must not
        // contain XML special characters.
        return libraryPackage(fileName, "profile.xml", "<libId>" + libId
                + "</libId><libVersion>01</libVersion><libName>" + product + " guide</libName><productType>" + product
                + "</productType><productVersion>" + version + "</productVersion><issueDate>2026-01-01</issueDate>"
                + "<language>" + lang + "</language><libType>0</libType>");
    }

    /**
     * Writes a library package (.hwics) with its profile into the stand-in's library folder.
     */
    public static Path hwicsPackage(String fileName, String projectId, String product, String version, String lang)
            throws IOException {
        return libraryPackage(fileName, "resources/infocenter_service/profile.xml", "<productname>" + product
                + "</productname><productversion>" + version + "</productversion><projectid>" + projectId
                + "</projectid><resourcelibname>" + product + " docs</resourcelibname><resourcelibversion>02"
                + "</resourcelibversion><issuedate>2026-02-01</issuedate><language>" + lang + "</language>");
    }

    /**
     * Builds the zip in memory with a single entry, the profile at profileEntry, and writes it
     * into the libraries folder; data is set only by start, so start must run first.
     */
    private static Path libraryPackage(String fileName, String profileEntry, String profile) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(profileEntry));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><profile>" + profile + "</profile>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Path file = data.resolve("libraries").resolve(fileName);
        // Files.write replaces any package of the same name already in the folder.
        Files.write(file, bytes.toByteArray());
        return file;
    }
}
