package com.huawei.support.icslite.business.index.common;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * A small layout like <appRoot> for the sub-process tests: the launcher jre/bin/&lt;launcher&gt; of
 * 009_icslite/src/main/approot, and WEB-INF/classes (empty) beside WEB-INF/lib holding links to the
 * program's class path.
 */
public final class SubProcessLayout {
    private SubProcessLayout() {
    }

    /**
     * Lays out the application and returns the sub-process class as its class loader sees it.
     */
    public static Class<?> layOut(Path appRoot, String launcher, Class<?> subProcess) throws Exception {
        Path bin = Files.createDirectories(appRoot.resolve("jre/bin"));
        Files.copy(Paths.get(System.getProperty("basedir", "."), "009_icslite/src/main/approot/jre/bin", launcher),
            bin.resolve(launcher));
        assertThat(bin.resolve(launcher).toFile().setExecutable(true)).isTrue();
        Path webInf = appRoot.resolve("tomcat/webapps/icslite/WEB-INF");
        Path classes = Files.createDirectories(webInf.resolve("classes"));
        Path lib = Files.createDirectories(webInf.resolve("lib"));
        List<URL> urls = new ArrayList<>();
        urls.add(classes.toUri().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Paths.get(entry);
            if (path.getFileName().toString().equals("test-classes") || !Files.exists(path)) {
                continue;
            }
            // The program's own classes stand where its jar would.
            String name = Files.isDirectory(path) ? "icslite.jar" : path.getFileName().toString();
            Files.createSymbolicLink(lib.resolve(name), path.toAbsolutePath());
            urls.add(path.toUri().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        return Class.forName(subProcess.getName(), false, loader);
    }

    /**
     * Removes the class path links, so that the temporary folder's clean-up leaves their targets alone.
     */
    public static void removeLinks(Path appRoot) throws IOException {
        Path lib = appRoot.resolve("tomcat/webapps/icslite/WEB-INF/lib");
        if (Files.isDirectory(lib)) {
            try (Stream<Path> links = Files.list(lib)) {
                for (Path link : (Iterable<Path>) links::iterator) {
                    Files.delete(link);
                }
            }
        }
    }
}
