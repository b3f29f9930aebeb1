/*
 * Writes test packages as zip files, one entry per map entry in the map's iteration order with its
 * text stored as UTF-8, and builds minimal HTML pages to put in them.
 */
package com.huawei.support.icscbb.commonsearch;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds small library packages (zip files) for the tests.
 */
public final class TestPackages {
    private TestPackages() {
    }

    /**
     * Files.newOutputStream creates the file or truncates an existing one, so calling this twice
     * on a path replaces the package; the same path is returned.
     */
    public static Path zip(Path file, Map<String, String> entries) throws IOException {
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /**
     * Title and body are inserted without escaping, so markup in the body reaches the page as
     * written.
     */
    public static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
            + "</h1><p>" + body + "</p></body></html>";
    }
}
