package com.huawei.support.icscbb.adapter.encryption;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.adapter.encryption.factory.DataSecurityHandlerFactory;
import com.huawei.support.icscbb.adapter.encryption.service.DataSecurity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * DPAPI protection through the program's factory, served on Linux by the Crypt32/Kernel32 stand-ins
 * that the build compiles from stubs/native into {@code <build dir>/native} (the tests' working
 * directory), unless jna.library.path already names a folder.
 */
class DpapiDataSecurityHandlerTest {
    @BeforeAll
    static void nativeLibraries() {
        if (System.getProperty("jna.library.path") == null) {
            System.setProperty("jna.library.path", Paths.get("native").toAbsolutePath().toString());
        }
    }

    @Test
    void protectedValueIsRecoveredAndTamperedOneRefused() throws Exception {
        DataSecurity dpapi = DataSecurityHandlerFactory.getInstance(DataSecurityHandlerFactory.ENCRYPT_MODE_DPAPI);
        String secret = "proxy-Passw0rd";

        byte[] sealed = dpapi.encrypt(0, new String(secret.toCharArray()));

        assertThat(sealed).isNotEmpty();
        assertThat(new String(sealed, StandardCharsets.ISO_8859_1)).doesNotContain(secret);
        assertThat(dpapi.decrpy(0, sealed.clone())).isEqualTo(secret);
        byte[] tampered = sealed.clone();
        tampered[tampered.length - 20] ^= 1;
        assertThat(dpapi.decrpy(0, tampered)).isEmpty();
        // The user's key: only the user may read or write it.
        Path key = Paths.get(System.getProperty("user.home"), ".dpapi", "masterkey");
        assertThat(Files.getPosixFilePermissions(key))
            .isEqualTo(EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE));
    }

    @Test
    void callersStringIsLeftIntact() {
        String password = String.join("-", "proxy", "Passw0rd");

        DataSecurityHandlerFactory.getInstance(DataSecurityHandlerFactory.ENCRYPT_MODE_DPAPI).encrypt(0, password);

        assertThat(password).isEqualTo("proxy-Passw0rd");
    }
}
