/*
 * Drives the file content check engine from EngineFactory with archives and XML built in memory.
 * The zip helper gives every entry the same body, so entry names are what is tested. Names that
 * climb above the root, paths deeper than the rule limit, names with a bad character and too many
 * entries must raise MultipartCheckException. A Properties object passed with a call overrides a
 * rule limit by key. The tests also cover the close flag and content the engine does not examine.
 */
package com.huawei.security.checkengine;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.huawei.security.checkengine.engine.EngineFactory;
import com.huawei.security.checkengine.engine.FileContentCheckAttack;
import com.huawei.security.checkengine.exception.MultipartCheckException;
import com.huawei.security.checkengine.exception.NotCheckContentException;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;

class FileContentCheckTest {
    private static final CheckTypeEnum[] ZIP = {CheckTypeEnum.ZIP};

    /**
     * Every entry gets the 7-byte body "content", so the uncompressed total is 7 times the number
     * of names, for example 14 for two.
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (String name : names) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write("content".getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * The engine is fetched from the factory on every call; this class keeps no state between
     * tests.
     */
    private static FileContentCheckAttack engine() throws Exception {
        return EngineFactory.getInstance().getFileContentCheckInstance();
    }

    @Test
    void refusesEscapingEntryAndPassesPlainArchive() throws Exception {
        // A nested path that stays inside the archive passes. "../../" resolves above the archive
        // root and is refused.
        assertThatCode(() -> engine().check(new ByteArrayInputStream(zip("docs/readme.txt", "a.txt")), ZIP, true))
            .doesNotThrowAnyException();
        assertThatThrownBy(() -> engine().check(new ByteArrayInputStream(zip("../../evil.sh")), ZIP, true))
            .isInstanceOf(MultipartCheckException.class);
    }

    @Test
    void defaultTypeFromConfigChecksZip() throws Exception {
        // With null types the escaping entry is still refused, so the types used when none are
        // given include the zip check. "a/../../b.sh" ends one level above the root once "a/" is
        // undone.
        assertThatThrownBy(() -> engine().check(new ByteArrayInputStream(zip("a/../../b.sh")), null, true))
            .isInstanceOf(MultipartCheckException.class);
    }

    @Test
    void ruleLimitsRefuseDeepPathsBadNamesAndTooManyFiles() throws Exception {
        StringBuilder deep = new StringBuilder();
        // Twenty-one "d/" segments put the file under 21 folders, more than the depth of 20 that
        // RuleFileTest reads from the zip rule.
        for (int i = 0; i < 21; i++) {
            deep.append("d/");
        }
        assertThatThrownBy(() -> engine().check(new ByteArrayInputStream(zip(deep + "f.txt")), ZIP, true))
            .isInstanceOf(MultipartCheckException.class);
        // A name containing "|" is expected to fail the rule's name checks.
        assertThatThrownBy(() -> engine().check(new ByteArrayInputStream(zip("a|b.txt")), ZIP, true))
            .isInstanceOf(MultipartCheckException.class);
        Properties override = new Properties();
        // The override key is the rule's own key, so a limit of one entry refuses the two-entry
        // archive.
        override.setProperty("zipBombThresholdFileCount", "1");
        assertThatThrownBy(() -> engine().check(new ByteArrayInputStream(zip("a.txt", "b.txt")), ZIP, true, override))
            .isInstanceOf(MultipartCheckException.class);
    }

    @Test
    void zipOfExactlyTheMaxSizePasses() throws Exception {
        Properties override = new Properties();
        // The limit is exactly 7, the single entry's size. Passing shows that a total equal to the
        // limit is allowed and only a larger one is refused.
        override.setProperty("zipBombThresholdTotalSize", String.valueOf("content".length()));
        assertThatCode(() -> engine().check(new ByteArrayInputStream(zip("a.txt")), ZIP, true, override))
            .doesNotThrowAnyException();
    }

    @Test
    void leavesStreamOpenWhenNotAskedToClose() throws Exception {
        // The tar entry's size is set to 7 before writing, because tar headers carry each entry's
        // length.
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tos = new TarArchiveOutputStream(tar)) {
            TarArchiveEntry entry = new TarArchiveEntry("a.txt");
            entry.setSize(7);
            tos.putArchiveEntry(entry);
            tos.write("content".getBytes(StandardCharsets.UTF_8));
            tos.closeArchiveEntry();
        }
        InputStream tarIn = new BufferedInputStream(new ByteArrayInputStream(tar.toByteArray()));
        // With false the engine must leave the stream open. BufferedInputStream.available throws
        // once the stream is closed, so a call that does not throw shows it is still open.
        engine().check(tarIn, new CheckTypeEnum[] {CheckTypeEnum.TAR}, false);
        assertThatCode(tarIn::available).doesNotThrowAnyException();
        InputStream xmlIn = new BufferedInputStream(new ByteArrayInputStream("<a/>".getBytes(StandardCharsets.UTF_8)));
        engine().check(xmlIn, new CheckTypeEnum[] {CheckTypeEnum.XML}, false);
        assertThatCode(xmlIn::available).doesNotThrowAnyException();
    }

    @Test
    void xmlCheckRefusesDoctypeAndPassesPlainXml() throws Exception {
        CheckTypeEnum[] xml = {CheckTypeEnum.XML};
        // An inline DTD declaring an external entity. The DOCTYPE is refused while reading, and
        // this surfaces as MultipartCheckException.
        String xxe = "<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><a>&x;</a>";
        assertThatThrownBy(() -> engine().check(
            new ByteArrayInputStream(xxe.getBytes(StandardCharsets.UTF_8)), xml, true))
            .isInstanceOf(MultipartCheckException.class);
        assertThatCode(() -> engine().check(
            new ByteArrayInputStream("<a><b>1</b></a>".getBytes(StandardCharsets.UTF_8)), xml, true))
            .doesNotThrowAnyException();
    }

    @Test
    void refusesNonArchiveAndNonStreamContent() throws Exception {
        // Bytes that are not a zip give NotCheckContentException, a separate type from a failed
        // check. A String passed in place of a stream gives the same exception.
        assertThatThrownBy(() -> engine().check(
            new ByteArrayInputStream("not a zip".getBytes(StandardCharsets.UTF_8)), ZIP, true))
            .isInstanceOf(NotCheckContentException.class);
        assertThatThrownBy(() -> engine().check("text", ZIP, true)).isInstanceOf(NotCheckContentException.class);
    }
}
