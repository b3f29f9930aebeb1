/*
 * Builds a small PKI in memory and drives CMSVerify with detached SHA256withRSA signatures. The
 * PKI has a self-signed root and two certificates it issues: one for code signing and one for
 * timestamping. Each signature's signer info carries a timestamp token over the signature value.
 * Each test gives the verifier the root as PEM, a CRL signed with the root key, the signature
 * bytes and the content as a file or a stream, then expects verify to succeed or to refuse. The
 * keys and certificates are static and shared by all tests. The test that swaps the root rebuilds
 * the whole PKI afterwards, so later tests again see a root that issued the signer.
 */
package com.huawei.support.icscbb.verify.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Detached CMS signatures checked against a trusted root, as the verify service does.
 */
class CmsVerifyTest {
    /**
     * Fixed payload that most tests sign and verify: 23 UTF-8 bytes.
     */
    private static final byte[] CONTENT = "library package content".getBytes(StandardCharsets.UTF_8);

    /**
     * Seeded from the clock and incremented for every certificate and timestamp token, so each one
     * issued in this JVM gets a distinct serial; the revoked-signer test needs the signer's serial
     * to differ from the others.
     */
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    private static KeyPair rootKeys;

    /**
     * Trusted anchor handed to every verifier as PEM and named as issuer of every CRL;
     * signerOutsideTrustedRootFails reassigns it and createPki restores it.
     */
    private static X509Certificate root;

    private static KeyPair signerKeys;

    /**
     * Code-signing certificate used by sign and embedded in each signature, so the verifier must
     * build its chain up to root.
     */
    private static X509Certificate signer;

    private static KeyPair tsaKeys;

    /**
     * Timestamping certificate embedded in each token, issued by the same root as the signer.
     */
    private static X509Certificate tsa;

    /**
     * Fresh per test; verifier writes package.bin here.
     */
    @TempDir
    Path dir;

    /**
     * Generates all three key pairs with one 2048-bit RSA generator. The root is issued by itself
     * with a null purpose, which certificate turns into a CA. signerOutsideTrustedRootFails calls
     * this again, and that call replaces every key and certificate.
     */
    @BeforeAll
    static void createPki() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        rootKeys = generator.generateKeyPair();
        signerKeys = generator.generateKeyPair();
        X500Name rootName = new X500Name("CN=Test Root CA");
        root = certificate(rootName, rootName, rootKeys, rootKeys, null);
        signer = certificate(rootName, new X500Name("CN=Test Signer"), signerKeys, rootKeys,
            KeyPurposeId.id_kp_codeSigning);
        tsaKeys = generator.generateKeyPair();
        tsa = certificate(rootName, new X500Name("CN=Test TSA"), tsaKeys, rootKeys, KeyPurposeId.id_kp_timeStamping);
    }

    /**
     * Issues an X.509 v3 certificate signed with the issuer's private key. It is valid from one
     * day before now until 365 days after, at 86,400,000 ms a day. A null purpose makes a CA with
     * keyCertSign and cRLSign usage. Any other purpose makes an end entity with digitalSignature
     * usage and a critical extended key usage of that purpose. The subject and authority key
     * identifiers tie each certificate to its issuer's key for chain building.
     */
    private static X509Certificate certificate(X500Name issuer, X500Name subject, KeyPair subjectKeys,
        KeyPair issuerKeys, KeyPurposeId purpose) throws Exception {
        boolean isCa = purpose == null;
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer,
            BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(now - 86_400_000L), new Date(now + 86_400_000L * 365),
            subject, subjectKeys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.subjectKeyIdentifier, false,
            extensionUtils.createSubjectKeyIdentifier(subjectKeys.getPublic()));
        builder.addExtension(Extension.authorityKeyIdentifier, false,
            extensionUtils.createAuthorityKeyIdentifier(issuerKeys.getPublic()));
        if (isCa) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
        }
        ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate());
        X509CertificateHolder holder = builder.build(contentSigner);
        // The BC provider turns the holder into a JCA certificate, the form JcaCertStore and the
        // PEM writer accept.
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(holder);
    }

    /**
     * Produces a detached signature: generate with false leaves the content out, so the verifier
     * must read it from the source file or stream. The single signer info is then rebuilt with an
     * unsigned signatureTimeStampToken attribute, and the signed data is re-encoded with that
     * replacement. Only the signer certificate is embedded; the root comes from the verifier's
     * trusted data.
     */
    private static byte[] sign(byte[] content) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(signerKeys.getPrivate());
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
            new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(contentSigner, signer));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(signer)));
        CMSSignedData signed = generator.generate(new CMSProcessableByteArray(content), false);
        // One signer info generator was added, so the first signer is the only one.
        SignerInformation signerInfo = signed.getSignerInfos().getSigners().iterator().next();
        TimeStampToken token = timeStamp(signerInfo.getSignature());
        Attribute attribute = new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
            new DERSet(token.toCMSSignedData().toASN1Structure()));
        // Unsigned attributes lie outside the signed digest, so adding the token after signing
        // leaves the signature valid.
        SignerInformation stamped = SignerInformation.replaceUnsignedAttributes(signerInfo,
            new AttributeTable(new DERSet(attribute)));
        return CMSSignedData.replaceSigners(signed, new SignerInformationStore(stamped)).getEncoded();
    }

    /**
     * Acts as the timestamp authority in-process. It builds a request whose imprint is the SHA-256
     * of the given signature bytes. It answers with a token signed by the TSA key that carries the
     * next shared serial and the current time.
     */
    private static TimeStampToken timeStamp(byte[] signature) throws Exception {
        DigestCalculator sha256 = new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()
            .get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
        TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
            new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(tsaKeys.getPrivate()), tsa),
            sha256, new ASN1ObjectIdentifier("1.2.3.4"));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(tsa)));
        TimeStampRequestGenerator requestGenerator = new TimeStampRequestGenerator();
        // With the certificate request set, the token generator embeds the TSA certificate added
        // above, so the verifier can find the token's signer without other input.
        requestGenerator.setCertReq(true);
        TimeStampRequest request = requestGenerator.generate(TSPAlgorithms.SHA256,
            MessageDigest.getInstance("SHA-256").digest(signature));
        return generator.generate(request, BigInteger.valueOf(SERIAL.incrementAndGet()), new Date());
    }

    /**
     * Builds a CRL dated one hour back with its next update 30 days ahead. Each given serial is
     * listed as revoked one minute ago for key compromise. With no arguments nothing is revoked,
     * which is how most tests call it.
     */
    private static byte[] crl(BigInteger... revokedSerials) throws Exception {
        Date now = new Date();
        // The issuer name and authority key identifier are read from whatever root holds at call
        // time, while the CRL is always signed with rootKeys.
        X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name(root.getSubjectX500Principal().getName()),
            new Date(now.getTime() - 3_600_000L));
        builder.setNextUpdate(new Date(now.getTime() + 86_400_000L * 30));
        for (BigInteger serial : revokedSerials) {
            builder.addCRLEntry(serial, new Date(now.getTime() - 60_000L), CRLReason.keyCompromise);
        }
        builder.addExtension(Extension.authorityKeyIdentifier, false,
            new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(root.getPublicKey()));
        builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(rootKeys.getPrivate())).getEncoded();
    }

    /**
     * PEM text of the current root, encoded as ASCII bytes for addCrtData.
     */
    private static byte[] rootPem() throws Exception {
        StringWriter writer = new StringWriter();
        try (JcaPEMWriter pemWriter = new JcaPEMWriter(writer)) {
            pemWriter.writeObject(root);
        }
        return writer.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Writes the content to package.bin and returns a CMSVerify set up with the root, a CRL
     * revoking the given serials, the signature and that file as its source. Stream tests replace
     * the source on the returned object.
     */
    private CMSVerify verifier(byte[] content, byte[] signature, BigInteger... revoked) throws Exception {
        Path src = Files.write(dir.resolve("package.bin"), content);
        CMSVerify cmsVerify = new CMSVerify();
        cmsVerify.addCrtData(rootPem());
        cmsVerify.addCrlData(crl(revoked));
        cmsVerify.setSigData(signature);
        cmsVerify.setSrcFile(src.toString());
        return cmsVerify;
    }

    /**
     * A refused signature either verifies false or ends in one of the checked exceptions verify declares.
     */
    private static void assertRefused(CMSVerify cmsVerify) {
        // The lambda cannot assign a local variable, so a one-element array carries verify's
        // result out of it.
        Boolean[] result = new Boolean[1];
        Throwable thrown = catchThrowable(() -> result[0] = cmsVerify.verify());
        // With no exception the result must be false. Any exception must be one of the three
        // listed types, so an unrelated failure such as a NullPointerException still fails the
        // test.
        if (thrown == null) {
            assertThat(result[0]).isFalse();
        } else {
            assertThat(thrown).isInstanceOfAny(GeneralSecurityException.class, CMSException.class,
                AnnotatedException.class);
        }
    }

    @Test
    void signedFileVerifies() throws Exception {
        // Baseline: unchanged content, a timestamped signature, the issuing root and an empty CRL
        // verify true.
        assertThat(verifier(CONTENT, sign(CONTENT)).verify()).isTrue();
    }

    @Test
    void signedRangeOfStreamWithShortCountsVerifies() throws Exception {
        // prefixed is the 6 bytes of "header" followed by the 23 content bytes, 29 in all. The
        // content occupies indices 6 to 28, which are the offset and last index passed to
        // setSrcInputStream below.
        byte[] prefixed = ("header" + new String(CONTENT, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        // Reports no available bytes and skips and reads one byte at a time, as it may legally do.
        InputStream in = new FilterInputStream(new ByteArrayInputStream(prefixed)) {
            @Override
            public int available() {
                return 0;
            }

            @Override
            public long skip(long n) throws IOException {
                // Skip and read each move at most one byte per call, so the verifier has to loop
                // until the offset is skipped and the whole range is read.
                return super.skip(Math.min(n, 1));
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        CMSVerify cmsVerify = verifier(CONTENT, sign(CONTENT));
        cmsVerify.setSrcInputStream(in, "header".length(), prefixed.length - 1);
        assertThat(cmsVerify.verify()).isTrue();
    }

    @Test
    void wholeStreamVerifiesWhateverItsAvailableCount() throws Exception {
        // available() reports 1 although 23 bytes remain, so a true result shows the verifier
        // reads to end of stream instead of relying on that count.
        CMSVerify cmsVerify = verifier(CONTENT, sign(CONTENT));
        cmsVerify.setSrcInputStream(new FilterInputStream(new ByteArrayInputStream(CONTENT)) {
            @Override
            public int available() {
                return 1;
            }
        });
        assertThat(cmsVerify.verify()).isTrue();

        // Empty content signed as empty must also verify through the stream path.
        CMSVerify emptyVerify = verifier(new byte[0], sign(new byte[0]));
        emptyVerify.setSrcInputStream(new ByteArrayInputStream(new byte[0]));
        assertThat(emptyVerify.verify()).isTrue();
    }

    @Test
    void tamperedFileFails() throws Exception {
        byte[] signature = sign(CONTENT);
        byte[] tampered = CONTENT.clone();
        // Flipping the low bit of the first byte changes the digest but not the length, so only
        // the signature check can catch it.
        tampered[0] ^= 1;
        assertRefused(verifier(tampered, signature));
    }

    @Test
    void revokedSignerFails() throws Exception {
        // The CRL lists the signer's serial, so an otherwise valid signature must be refused.
        assertRefused(verifier(CONTENT, sign(CONTENT), signer.getSerialNumber()));
    }

    @Test
    void signerOutsideTrustedRootFails() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair otherKeys = generator.generateKeyPair();
        X500Name otherName = new X500Name("CN=Other Root CA");
        // Only root is replaced; the signature is still made by the signer the old root issued, so
        // its chain does not reach the trusted certificate.
        root = certificate(otherName, otherName, otherKeys, otherKeys, null);
        try {
            assertRefused(verifier(CONTENT, sign(CONTENT)));
        } finally {
            // Runs even when the assertion fails and rebuilds every key and certificate, so root
            // again matches the signer for the tests that follow.
            createPki();
        }
    }
}
