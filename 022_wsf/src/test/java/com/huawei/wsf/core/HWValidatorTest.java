/*
 * Runs HWValidator's static checks on literal inputs: text checked against a named pattern, HTML
 * sanitising, command screening, directory paths under a parent folder, and upload types judged by
 * leading bytes. Only the directory test uses the file system, and it works in a fresh temporary
 * folder.
 */
package com.huawei.wsf.core;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class HWValidatorTest {
    @Test
    void validatesInputHtmlAndCommands() {
        assertThat(HWValidator.isValidInput("report 2024", "SafeString", 50, false)).isTrue();
        // The angle brackets fail the SafeString rule, while the plain words and digits above pass
        // it.
        assertThat(HWValidator.isValidInput("<x>", "SafeString", 50, false)).isFalse();
        assertThat(HWValidator.getValidSafeHTML("<b>x</b><script>alert(1)</script>")).isEqualTo("<b>x</b>");
        // With true, the escaped entities are decoded first, so the text comes back as a real bold
        // tag.
        assertThat(HWValidator.getValidSafeHTML("&lt;b&gt;y&lt;/b&gt;", true)).isEqualTo("<b>y</b>");
        assertThat(HWValidator.isSecureCmd("ping host; rm -rf /")).isFalse();
        // An empty command throws instead of returning false.
        assertThatThrownBy(() -> HWValidator.isSecureCmd("")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void directoryPathMayBeMissingOnlyWhenAllowed() throws Exception {
        File parent = Files.createTempDirectory("hwv").toFile().getCanonicalFile();
        parent.deleteOnExit();
        String missing = new File(parent, "later").getPath();
        assertThat(HWValidator.isValidDirectoryPath(missing, parent, true)).isFalse();
        assertThat(HWValidator.isValidDirectoryPath(missing, parent, false)).isTrue();
        // The dot-dot segment leads out of the parent, so this path fails even though it is not
        // required to exist.
        assertThat(HWValidator.isValidDirectoryPath(parent.getPath() + "/../x", parent, false)).isFalse();
        assertThat(HWValidator.isValidDirectoryPath(parent.getPath(), parent, true)).isTrue();
    }

    @Test
    void fileTypeCodesWithoutConfigurationAllowNothing() {
        byte[] pdf = "%PDF-1.7 0123456789abcdef0123456789".getBytes();
        assertThat(HWValidator.isSafeFileTypeForUpload(new BufferedInputStream(new ByteArrayInputStream(pdf)), "255044462D"))
            .isTrue();
        assertThat(HWValidator.isSafeFileTypeForUpload(new BufferedInputStream(new ByteArrayInputStream(pdf)))).isFalse();
    }
}
