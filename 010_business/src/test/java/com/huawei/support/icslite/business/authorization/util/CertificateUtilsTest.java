/*
 * Tests the certificate helpers end to end. A CSR is generated for a device id, and a certificate
 * is signed for it here as a server would. The helpers must then parse that certificate, match its
 * subject to the device id, and pair it with the CSR's private key but not with another one. A
 * second test checks that a blank id and unreadable text give an empty Optional, null or false.
 */
package com.huawei.support.icslite.business.authorization.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icslite.business.authorization.dto.CertificateRequestDto;
import com.huawei.support.icslite.business.authorization.dto.GenerateCsrDto;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Optional;

import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.jupiter.api.Test;

/**
 * The rules the certificate issue and renewal rest on: a CSR carries the device id in the subject
 * the device-id check compares, and its private key pairs with the certificate issued for it.
 */
class CertificateUtilsTest {
    @Test
    void issuedCertificateMatchesDeviceIdAndPairsWithCsrKey() throws Exception {
        GenerateCsrDto csrDto = new GenerateCsrDto("device-1");
        csrDto.setKeyLen(2048);
        // generateCsr returns an Optional holding the PEM CSR and its private key as text;
        // orElseThrow fails the test if generation gives nothing.
        CertificateRequestDto request = CertificateUtils.generateCsr(csrDto).orElseThrow();

        // The server issues a certificate for the CSR's subject and public key.
        JcaPKCS10CertificationRequest csr;
        try (PEMParser parser = new PEMParser(new StringReader(request.getCsr()))) {
            csr = new JcaPKCS10CertificationRequest((PKCS10CertificationRequest) parser.readObject());
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        PrivateKey issuerKey = generator.generateKeyPair().getPrivate();
        // The CSR subject serves as both subject and issuer, valid from now for one day
        // (86,400,000 ms), with the CSR's own public key, so only the CSR's private key can pair
        // with it.
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(csr.getSubject(), BigInteger.ONE,
            new Date(), new Date(System.currentTimeMillis() + 86_400_000L), csr.getSubject(),
            csr.getSubjectPublicKeyInfo());
        X509Certificate issued = new JcaX509CertificateConverter()
            .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(issued);
        }

        Optional<X509Certificate> parsed = CertificateUtils.getX509ByCert(pem.toString());
        assertThat(parsed).isPresent();
        // GenerateCsrDto.toString must render the same distinguished name the CSR subject holds,
        // because the device-id check compares exactly these two strings.
        assertThat(parsed.get().getSubjectDN().toString()).isEqualTo(csrDto.toString());
        assertThat(CertificateUtils.checkPrivateKey(CertificateUtils.getPublicKeyByCert(pem.toString()),
            CertificateUtils.getPrivateKeyByStr(request.getPrivateKey()))).isTrue();
        // A key from another CSR does not pair with this certificate.
        String otherKey = CertificateUtils.generateCsr(csrDto).orElseThrow().getPrivateKey();
        // The second generateCsr call with the same dto made a fresh key pair, so the same device
        // id alone does not make keys interchangeable.
        assertThat(CertificateUtils.checkPrivateKey(CertificateUtils.getPublicKeyByCert(pem.toString()),
            CertificateUtils.getPrivateKeyByStr(otherKey))).isFalse();
    }

    @Test
    void incompleteRequestOrUnreadableTextGivesNothing() {
        // A blank device id yields no CSR at all rather than one with an empty subject.
        assertThat(CertificateUtils.generateCsr(new GenerateCsrDto(" "))).isEmpty();
        assertThat(CertificateUtils.getX509ByCert("not a certificate")).isEmpty();
        assertThat(CertificateUtils.getPrivateKeyByStr("not a key")).isNull();
        // Missing keys count as not pairing instead of raising an error.
        assertThat(CertificateUtils.checkPrivateKey(null, null)).isFalse();
    }
}
