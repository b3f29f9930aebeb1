package com.huawei.support.icscbb.util.zipfile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Unpacking of downloaded packages: normal entries land in the target, entries leading out of it are refused.
 */
class ZipFileUtilsTest {
    @TempDir
    Path dir;

    private Path zip(String... namesAndContents) throws IOException {
        Path zip = dir.resolve("package.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zos = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zos.putNextEntry(new ZipEntry(namesAndContents[i]));
                zos.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        return zip;
    }

    @Test
    void unZipExtractsEntries() throws IOException {
        Path zip = zip("docs/a.txt", "alpha", "b.txt", "beta");
        Path target = dir.resolve("out");

        assertThat(ZipFileUtils.unZip(zip.toString(), target.toString())).isTrue();
        assertThat(target.resolve("docs/a.txt")).hasContent("alpha");
        assertThat(target.resolve("b.txt")).hasContent("beta");
    }

    @Test
    void unZipRefusesPathTraversal() throws IOException {
        Path zip = zip("../evil.txt", "owned");
        Path target = dir.resolve("out");

        Boolean[] result = new Boolean[1];
        Throwable thrown = catchThrowable(() -> result[0] = ZipFileUtils.unZip(zip.toString(), target.toString()));

        assertThat(dir.resolve("evil.txt")).doesNotExist();
        if (thrown == null) {
            assertThat(result[0]).isFalse();
        } else {
            assertThat(thrown).isInstanceOf(IllegalStateException.class);
        }
    }

    @Test
    void unZipForExpectDirSkipsEntriesLeavingTarget() throws IOException {
        Path zip = zip("index/ok.txt", "fine", "index/../../escape.txt", "owned");
        Path target = dir.resolve("out");

        assertThat(ZipFileUtils.unZipForExpectDir(zip.toString(), target.toString(), "index")).isTrue();

        assertThat(target.resolve("ok.txt")).hasContent("fine");
        assertThat(dir.resolve("escape.txt")).doesNotExist();
    }

    @Test
    void unZipForExpectDirTakesOnlyTheNamedFolder() throws IOException {
        Path zip = zip("index/a.txt", "alpha", "index/sub/index/b.txt", "beta", "indexes/c.txt", "gamma");
        Path target = dir.resolve("out");

        assertThat(ZipFileUtils.unZipForExpectDir(zip.toString(), target.toString(), "index")).isTrue();

        assertThat(target.resolve("a.txt")).hasContent("alpha");
        assertThat(target.resolve("sub/index/b.txt")).hasContent("beta");
        assertThat(target.resolve("es")).doesNotExist();
    }
}
