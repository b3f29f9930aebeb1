// Stand-in for the support website's server certificate: a key pair and self-signed certificate made when the stand-in starts; it also signs the client certificates that the sign-in stand-in issues.
package stubs.supportsite;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * Makes the server's TLS identity for the host names it answers, and can write the certificate as a
 * PKCS12 trust store for clients that verify certificates.
 */
final class SiteTls {
    static final String TRUST_STORE_PASSWORD = "changeit";

    private static final long VALIDITY_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final KeyPair keyPair;

    private final X509Certificate certificate;

    private SiteTls(KeyPair keyPair, X509Certificate certificate) {
        this.keyPair = keyPair;
        this.certificate = certificate;
    }

    static SiteTls create(List<String> hostNames) throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name subject = new X500Name("CN=" + (hostNames.isEmpty() ? "localhost" : hostNames.get(0)));
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject,
                new BigInteger(64, new SecureRandom()), new Date(now - 60_000L), new Date(now + VALIDITY_MILLIS),
                subject, keyPair.getPublic());
        List<GeneralName> names = new ArrayList<>();
        for (String host : hostNames) {
            names.add(new GeneralName(GeneralName.dNSName, host));
        }
        if (!names.isEmpty()) {
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(names.toArray(new GeneralName[0])));
        }
        try {
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
            return new SiteTls(keyPair, certificate);
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    SSLContext serverContext() throws GeneralSecurityException, IOException {
        char[] password = TRUST_STORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("site", keyPair.getPrivate(), password, new X509Certificate[] {certificate});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Issues a client certificate for a certificate request, signed with the server's key: the request's subject
     * and public key, valid for a year.
     *
     * @param csrPem the PEM certificate request
     * @return the PEM certificate
     * @throws IOException the request can't be read
     * @throws GeneralSecurityException the request's signature is wrong or the certificate can't be made
     */
    String issue(String csrPem) throws IOException, GeneralSecurityException {
        Object request;
        try (PEMParser parser = new PEMParser(new StringReader(csrPem))) {
            request = parser.readObject();
        }
        if (!(request instanceof PKCS10CertificationRequest)) {
            throw new IOException("not a certificate request");
        }
        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest((PKCS10CertificationRequest) request);
        try {
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getPublicKey()))) {
                throw new GeneralSecurityException("the request's signature is wrong");
            }
            long now = System.currentTimeMillis();
            X509Certificate issued = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    certificate, new BigInteger(64, new SecureRandom()), new Date(now - 60_000L),
                    new Date(now + 365L * 24 * 60 * 60 * 1000), csr.getSubject(), csr.getPublicKey())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
            StringWriter pem = new StringWriter();
            try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
                writer.writeObject(issued);
            }
            return pem.toString();
        } catch (org.bouncycastle.operator.OperatorCreationException | org.bouncycastle.pkcs.PKCSException e) {
            throw new GeneralSecurityException(e);
        }
    }

    void writeTrustStore(Path file) throws GeneralSecurityException, IOException {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("site", certificate);
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            trustStore.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
    }
}
