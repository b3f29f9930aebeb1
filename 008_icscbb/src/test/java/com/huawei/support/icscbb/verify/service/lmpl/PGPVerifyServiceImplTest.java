/*
 * Checks that the PGP verify service, reached through its singleton, answers false rather than
 * throwing in four cases: a detached armored signature made by a freshly generated RSA key, a
 * blank signature path, a signature file with no PGP data, and a software path that does not
 * exist. Each test writes its inputs into its own JUnit temporary directory, so the file names can
 * repeat between tests.
 */
package com.huawei.support.icscbb.verify.service.lmpl;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Software files are checked against the built-in PGP keys only.
 */
class PGPVerifyServiceImplTest {
    @TempDir
    Path dir;

    @Test
    void signatureByUnknownKeyIsRefused() throws Exception {
        // Registers the Bouncy Castle provider so the "BC" name given to the content signer
        // builder resolves; adding it when it is already installed leaves the existing
        // registration in place.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The key is generated here, so it cannot be one of the service's built-in keys; the
        // assertion below expects that alone to make verification fail.
        PGPKeyPair keyPair = new JcaPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, generator.generateKeyPair(),
            new Date());
        byte[] content = "software package".getBytes(StandardCharsets.UTF_8);
        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(
            new JcaPGPContentSignerBuilder(keyPair.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256)
                .setProvider("BC"));
        // BINARY_DOCUMENT signs the bytes exactly as written, so the file on disk matches what was
        // signed and only the key is foreign.
        signatureGenerator.init(PGPSignature.BINARY_DOCUMENT, keyPair.getPrivateKey());
        signatureGenerator.update(content);
        ByteArrayOutputStream armored = new ByteArrayOutputStream();
        // Closing the armored stream writes the armor trailer, so the buffer is read only after
        // the try block ends.
        try (OutputStream out = new ArmoredOutputStream(armored)) {
            signatureGenerator.generate().encode(out);
        }
        Path software = Files.write(dir.resolve("pkg.zip"), content);
        Path signature = Files.write(dir.resolve("pkg.zip.asc"), armored.toByteArray());

        assertThat(PGPVerifyServiceImpl.getInstance().verify(signature.toString(), software.toString())).isFalse();
    }

    @Test
    void missingOrMalformedInputIsRefused() throws Exception {
        Path software = Files.writeString(dir.resolve("pkg.zip"), "software package");
        Path notSignature = Files.writeString(dir.resolve("pkg.zip.asc"), "not a signature");

        // A blank path, text with no PGP packets and a missing software file must each yield false
        // rather than an exception.
        assertThat(PGPVerifyServiceImpl.getInstance().verify(" ", software.toString())).isFalse();
        assertThat(PGPVerifyServiceImpl.getInstance().verify(notSignature.toString(), software.toString())).isFalse();
        assertThat(PGPVerifyServiceImpl.getInstance().verify(notSignature.toString(), dir.resolve("none").toString()))
            .isFalse();
    }
}
