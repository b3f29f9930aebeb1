/*
 * Brings up the library side of the application once per JVM on a shipped app root, and builds
 * small HDX and ICS zip packages for the tests. start lays out launcher scripts, creates the
 * database and its tables, opens a Spring context, initialises the library manager and navigation
 * queues, and starts a fast index schedule. Packages are loaded only after that. load joins
 * package paths, hands them to LibManageServiceHandler and polls with waitFor until the batch
 * reports finished. The root is shared static state, set under the synchronized start and deleted
 * by a shutdown hook when the JVM exits.
 */
package com.huawei.support.icslite.business.libmanage;

import com.huawei.support.icscbb.commonsearch.TestPackages;
import com.huawei.support.icscbb.hwics.common.navi.util.SpringContextUtil;
import com.huawei.support.icslite.business.config.BeanInstance;
import com.huawei.support.icslite.business.customsort.service.impl.CustomSortBusinessHandler;
import com.huawei.support.icslite.business.hdx.navi.service.impl.HdxNaviBusinessHandler;
import com.huawei.support.icslite.business.ics.navi.service.impl.IcsNaviBusinessHandler;
import com.huawei.support.icslite.business.libloadprocess.service.impl.LibLoadProcessServiceHandler;
import com.huawei.support.icslite.business.libmanage.dto.LibFileLoadRespDto;
import com.huawei.support.icslite.business.libmanage.dto.LibLoadDto;
import com.huawei.support.icslite.business.libmanage.serviceimpl.LibManageServiceHandler;
import com.huawei.support.icslite.business.resources.init.SqlTableInit;
import com.huawei.support.icslite.business.schedule.impl.IndexSchedule;
import com.huawei.support.icslite.business.schedule.util.ScheduleUtils;
import com.huawei.support.icslite.db.dbconfig.DataBaseHandler;
import com.huawei.support.icslite.resources.ShippedAppRoot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The library part of the start (ResourceInit) on the shipped <appRoot>: database and tables, the
 * library scan task and the navigation queues; plus small library packages and a load through
 * LibManageServiceHandler as HomePageController.selectLibs calls it.
 */
public final class LibraryFixture {
    /**
     * Null until the first start; afterwards the same path is returned to every caller.
     */
    private static Path root;

    private LibraryFixture() {
    }

    /**
     * Synchronized together with the null check, so the startup runs a single time even if several
     * test classes call it at once.
     */
    public static synchronized Path start() throws Exception {
        if (root == null) {
            root = ShippedAppRoot.start();
            // A local copy fixes the path the shutdown hook deletes.
            Path appRoot = root;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(appRoot.toFile())));
            // Launchers are in place before any scan or index task can start a sub-process from
            // jre/bin.
            layOutLaunchers(root);
            // Order matters here: pretreatment comes first because initDb takes its
            // isVersionUpdate result, and the tables are created after the database.
            SqlTableInit.INSTANCE.pretreatment();
            DataBaseHandler.getInstance().initDb(SqlTableInit.INSTANCE.isVersionUpdate());
            SqlTableInit.INSTANCE.initDbTable();
            // The handlers look up the index services in the Spring context (BeanInstance).
            new AnnotationConfigApplicationContext(SpringContextUtil.class, BeanInstance.class);
            LibLoadProcessServiceHandler.getInstance().synLibLoadProgressData();
            CustomSortBusinessHandler.getInstance().createRootDo();
            LibManageServiceHandler.getInstance().init();
            HdxNaviBusinessHandler.getInstance().startQueue();
            IcsNaviBusinessHandler.getInstance().startQueue();
            // The index schedule of ScheduleUtils.init, every half second instead of every minute.
            ScheduleUtils.startSchedule("testIndex", new IndexSchedule(0, 0, TimeUnit.MILLISECONDS).handlerRunnable(),
                0, 500, TimeUnit.MILLISECONDS);
        }
        return root;
    }

    /**
     * The sub-processes run from <appRoot>/jre/bin with a class path built from WEB-INF/lib, which a
     * test run lacks: each launcher laid out here hands the shipped one the class path of the layout.
     */
    private static void layOutLaunchers(Path appRoot) throws Exception {
        // bin keeps the launcher names, shipped receives the moved binaries, and classPath is the
        // file every launcher reads its class path from.
        Path bin = appRoot.resolve("jre/bin");
        Path shipped = Files.createDirectories(appRoot.resolve("jre/shipped"));
        Path classPath = appRoot.resolve("jre/test-class-path");
        // The program's classes stand under WEB-INF/lib, where the children find <appRoot> from.
        Path lib = Files.createDirectories(appRoot.resolve("tomcat/webapps/icslite/WEB-INF/lib"));
        List<String> entries = new ArrayList<>();
        // Jars are kept as they are. Each directory except test-classes is copied into
        // WEB-INF/lib/icslite, and that folder is put at the front of the list. For example,
        // "classes:test-classes:a.jar" becomes ".../WEB-INF/lib/icslite:a.jar".
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry);
            if (!Files.isDirectory(path)) {
                entries.add(entry);
            } else if (!path.getFileName().toString().equals("test-classes")) {
                FileUtils.copyDirectory(path.toFile(), lib.resolve("icslite").toFile());
                entries.add(0, lib.resolve("icslite").toString());
            }
        }
        // Written once; each launcher reads the file at every run.
        Files.writeString(classPath, String.join(File.pathSeparator, entries), StandardCharsets.UTF_8);
        // For each of the three binaries, the shipped one moves to jre/shipped and a shell script
        // of the same name takes its place; Files.move throws if the binary is missing.
        for (String name : List.of("icslite_index", "icslite_libcompare.exe", "icslite_comparenavi.exe")) {
            Path real = Files.move(bin.resolve(name), shipped.resolve(name));
            Path launcher = bin.resolve(name);
            // The script copies its arguments in order, except that the one after "-cp" is
            // replaced by the file's contents. Then it execs the moved binary. So "icslite_index
            // -cp X Main" runs ".../shipped/icslite_index -cp <class path> Main".
            Files.writeString(launcher, "#!/bin/sh\nswap=0\nfor a do\n  shift\n  if [ $swap = 1 ]; then a=$(cat '"
                + classPath + "'); swap=0; fi\n  [ \"$a\" = \"-cp\" ] && swap=1\n  set -- \"$@\" \"$a\"\ndone\n"
                + "exec '" + real + "' \"$@\"\n", StandardCharsets.UTF_8);
            // setExecutable reports failure by returning false, so this turns a silent failure
            // into an error at startup.
            if (!launcher.toFile().setExecutable(true) || !real.toFile().setExecutable(true)) {
                throw new IllegalStateException("launcher not executable");
            }
        }
    }

    /**
     * An HDX package: profile.xml at the root, navigation and topics under resources/.
     */
    public static Path hdx(Path dir, String libId, String libV, String word) throws Exception {
        // A LinkedHashMap hands the entries to TestPackages.zip in insertion order.
        Map<String, String> entries = new LinkedHashMap<>();
        // Leaving the lib id null produces a package without a profile.
        if (libId != null) {
            entries.put("profile.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><profile><libId>" + libId
                + "</libId><libVersion>" + libV + "</libVersion><libName>Router Guide</libName>"
                + "<productType>Router</productType><productVersion>V100</productVersion>"
                + "<issueDate>2024-03-01</issueDate><language>en</language><libType>0</libType></profile>");
        }
        entries.put("resources/navi.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><topics>"
            + "<topic id=\"t1\" txt=\"Install Guide\" url=\"en/install.html\" libId=\"" + libId + "\" libVersion=\""
            + libV + "\"><topic id=\"t2\" txt=\"Routing\" url=\"en/routing.html\" libId=\"" + libId
            + "\" libVersion=\"" + libV + "\"/></topic></topics>");
        // The word goes into the install page text, so callers can tell packages apart by content.
        entries.put("resources/en/install.html", TestPackages.html("Install Guide", "Mount the " + word
            + " on the rack before power on."));
        entries.put("resources/en/routing.html", TestPackages.html("Routing", "Static routes are set here."));
        Files.createDirectories(dir);
        // The file is named libId_libV.hdx; for example, ("LOAD", "V1") gives LOAD_V1.hdx.
        return TestPackages.zip(dir.resolve(libId + "_" + libV + ".hdx"), entries);
    }

    /**
     * An ICS package: profile and metadata under resources/infocenter_service/, one pid with one topic; the
     * pid is listed in the doc navigation, which the index takes its pids from; one suggest word.
     */
    public static Path ics(Path dir, String projectId, String word) throws Exception {
        // Every profile and metadata entry sits under this one prefix.
        String meta = "resources/infocenter_service/metadata/";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("resources/infocenter_service/profile.xml", xml + "<profile><productid>PRD1</productid>"
            + "<productname>Router</productname><productversion>V200</productversion><projectid>" + projectId
            + "</projectid><resourcelibname>Router Docs</resourcelibname><resourcelibversion>01"
            + "</resourcelibversion><issuedate>2024-03-01</issuedate><language>en</language></profile>");
        entries.put(meta + "meta_name_list.xml", xml + "<metanames><metaname metanameid=\"m1\" name=\"Model\"/>"
            + "</metanames>");
        entries.put(meta + "meta_value_list.xml", xml + "<metavalues><metavalue valueid=\"v1\" value=\"R1\" "
            + "parent=\"\" metanameid=\"m1\" priority=\"1\"/></metavalues>");
        // The navigation lists pid1, which pid_meta.xml and map/pid1.xml also use, and its filter
        // refers to m1 and v1 defined above; these ids have to change together.
        entries.put(meta + "docnav.xml", xml + "<docNav id=\"nav1\" type=\"Product\"><filters><filter "
            + "metanameid=\"m1\" name=\"Model\" metavalueidlist=\"v1\"/></filters>"
            + "<navItem value=\"Manuals\"><doc id=\"pid1\"/></navItem></docNav>");
        entries.put(meta + "pid_meta.xml", xml + "<pids><pid id=\"pid1\" name=\"Router Manual\">"
            + "<property key=\"Model\" value=\"R1\"/></pid></pids>");
        entries.put(meta + "topic_meta.xml", xml + "<topics><topic id=\"t1\" name=\"Intro\">"
            + "<content url=\"en/intro.html\"/></topic></topics>");
        // Two suggest lines, each starting with the given word.
        entries.put("resources/infocenter_service/conf/suggest.txt", word + " bracket 3 [pid1]\n"
            + word + " cable 9\n");
        entries.put("resources/infocenter_service/map/pid1.xml",
            xml + "<topics><topic id=\"t1\" name=\"Intro\"/></topics>");
        entries.put("resources/en/intro.html", TestPackages.html("Intro", "Attach the " + word + " bracket."));
        Files.createDirectories(dir);
        // The file is named after the project id with the .hwics extension.
        return TestPackages.zip(dir.resolve(projectId + ".hwics"), entries);
    }

    /**
     * Loads packages as the home page's "add library" does and waits until the batch is finished.
     *
     * @return the load entries of the batch (path, status)
     */
    public static List<LibLoadDto> load(Path... packages) throws Exception {
        // Canonical paths are joined with "|||" and no leading separator; for example, a and b
        // give "/x/a.hdx|||/x/b.hdx".
        StringBuilder paths = new StringBuilder();
        for (Path pkg : packages) {
            paths.append(paths.length() == 0 ? "" : "|||").append(pkg.toFile().getCanonicalPath());
        }
        LibManageServiceHandler handler = LibManageServiceHandler.getInstance();
        // An empty Optional from the handler fails the call right here instead of waiting.
        handler.handlerSelectedLibPaths(paths.toString()).orElseThrow();
        // An empty status counts as not finished; the wait gives up after 90 s.
        waitFor(() -> handler.getLibsLoadStatus().map(LibFileLoadRespDto::isAllFinished).orElse(false), 90);
        // Read again after the wait, so the entries are the finished ones.
        return handler.getLibsLoadStatus().orElseThrow().getLibLoadDto();
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // nanoTime gives a deadline unaffected by clock changes. A condition already true returns
        // at once without sleeping, and the wait can overrun by one 200 ms poll.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new IllegalStateException("not reached in " + seconds + " s");
            }
            TimeUnit.MILLISECONDS.sleep(200);
        }
    }

    /**
     * Produces the same canonical form load() sends, so comparisons with the handler's path lists
     * match.
     */
    static String canonical(Path path) throws Exception {
        return new File(path.toString()).getCanonicalPath();
    }
}
