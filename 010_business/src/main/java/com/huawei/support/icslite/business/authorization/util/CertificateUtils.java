/*
 * Wraps JCA and Bouncy Castle for RSA certificate work. generateCsr creates a key pair and a
 * PKCS#10 request signed with SHA256withRSA, returning both as PEM text. getX509ByCert and
 * getPrivateKeyByStr parse certificates and keys given either as PEM or as bare Base64.
 * checkPrivateKey confirms that two keys form a pair by signing fixed bytes and verifying the
 * signature. Failures are logged and returned as an empty Optional, null or false rather than
 * thrown, so callers must check each result.
 */
package com.huawei.support.icslite.business.authorization.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;
import com.huawei.support.icslite.business.authorization.dto.CertificateRequestDto;
import com.huawei.support.icslite.business.authorization.dto.GenerateCsrDto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * 证书工具：生成证书申请（CSR）、解析证书和私钥（PEM 格式）
 */
public final class CertificateUtils {
    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(CertificateUtils.class);

    /**
     * Used both to generate key pairs and to parse bare Base64 private keys as PKCS#8.
     */
    private static final String KEY_ALGORITHM = "RSA";

    /**
     * Used both to sign the CSR and for the key-pair check.
     */
    private static final String SIGN_ALGORITHM = "SHA256withRSA";

    private CertificateUtils() {
    }

    /**
     * 生成新的密钥对和证书申请，主题为 C、O、OU、CN（设备ID）
     *
     * @param generateCsrDto 证书申请参数
     * @return PEM 格式的 CSR 和私钥；参数不全或生成失败时为空
     */
    public static Optional<CertificateRequestDto> generateCsr(GenerateCsrDto generateCsrDto) {
        // Null input and a DTO that reports itself empty both stop here, before any key is
        // generated.
        if (generateCsrDto == null || generateCsrDto.isEmpty()) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Generate csr param is empty.");
            return Optional.empty();
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            // An unsupported key length makes initialize throw InvalidParameterException, a
            // subclass of IllegalArgumentException, so it ends in the catch below as an empty
            // result.
            generator.initialize(generateCsrDto.getKeyLen(), new SecureRandom());
            KeyPair keyPair = generator.generateKeyPair();
            // Encoded CN first, so the issued certificate's getSubjectDN().toString() reads
            // "C=.., O=.., OU=.., CN=.." as GenerateCsrDto.toString() does.
            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.CN, generateCsrDto.getDeviceId())
                .addRDN(BCStyle.OU, generateCsrDto.getGenerateOU())
                .addRDN(BCStyle.O, generateCsrDto.getGenerateO())
                .addRDN(BCStyle.C, generateCsrDto.getGenerateC())
                .build();
            // The request is signed with the new private key, which proves that the requester
            // holds the key matching the public key inside it.
            ContentSigner signer = new JcaContentSignerBuilder(SIGN_ALGORITHM).build(keyPair.getPrivate());
            PKCS10CertificationRequest csr =
                new JcaPKCS10CertificationRequestBuilder(subject, keyPair.getPublic()).build(signer);
            CertificateRequestDto certificateRequestDto = new CertificateRequestDto();
            certificateRequestDto.setCsr(toPem(csr));
            // The key is written from its PKCS#8 encoding, so its PEM block is a generic "PRIVATE
            // KEY"; getPrivateKeyByStr reads that form back as PrivateKeyInfo.
            certificateRequestDto.setPrivateKey(toPem(PrivateKeyInfo.getInstance(keyPair.getPrivate().getEncoded())));
            return Optional.of(certificateRequestDto);
        } catch (GeneralSecurityException | OperatorCreationException | IOException | IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Generate csr has error.", e);
            return Optional.empty();
        }
    }

    /**
     * 解析证书（PEM，或不带头尾的 Base64 DER）
     *
     * @param cert 证书字符串
     * @return X509 证书；无法解析时为空
     */
    public static Optional<X509Certificate> getX509ByCert(String cert) {
        if (StringUtils.isBlank(cert)) {
            return Optional.empty();
        }
        try {
            // Text with a PEM header is passed as it is, because CertificateFactory accepts PEM.
            // Otherwise it is MIME-Base64 decoded, which tolerates line breaks; invalid Base64
            // throws IllegalArgumentException and gives an empty result.
            byte[] certBytes = StringUtils.contains(cert, "-----BEGIN")
                ? cert.getBytes(StandardCharsets.UTF_8)
                : Base64.getMimeDecoder().decode(cert);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return Optional.of((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes)));
        } catch (GeneralSecurityException | IllegalArgumentException | ClassCastException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Parse certificate has error.", e);
            return Optional.empty();
        }
    }

    /**
     * 取证书中的公钥
     *
     * @param cert 证书字符串
     * @return 公钥；无法解析时为 null
     */
    public static PublicKey getPublicKeyByCert(String cert) {
        // Returns null, not an empty Optional, when the certificate cannot be parsed.
        return getX509ByCert(cert).map(X509Certificate::getPublicKey).orElse(null);
    }

    /**
     * 解析私钥（PEM 的 PKCS#8 或 PKCS#1，或不带头尾的 Base64 PKCS#8）
     *
     * @param privateKey 私钥字符串
     * @return 私钥；无法解析时为 null
     */
    public static PrivateKey getPrivateKeyByStr(String privateKey) {
        if (StringUtils.isBlank(privateKey)) {
            return null;
        }
        try {
            // Without a PEM header only PKCS#8 DER is accepted, so a bare PKCS#1 key fails with
            // InvalidKeySpecException and the method returns null.
            if (!StringUtils.contains(privateKey, "-----BEGIN")) {
                return KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
            }
            try (PEMParser parser = new PEMParser(new StringReader(privateKey))) {
                // A PKCS#1 "RSA PRIVATE KEY" block parses to a PEMKeyPair and a PKCS#8 "PRIVATE
                // KEY" block to a PrivateKeyInfo. Any other object, such as an encrypted key or a
                // certificate, matches neither branch.
                Object pemObject = parser.readObject();
                JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
                if (pemObject instanceof PEMKeyPair) {
                    return converter.getKeyPair((PEMKeyPair) pemObject).getPrivate();
                }
                if (pemObject instanceof PrivateKeyInfo) {
                    return converter.getPrivateKey((PrivateKeyInfo) pemObject);
                }
            }
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Parse private key has error.", e);
        }
        // Reached on a caught failure and when the PEM object is of no handled type.
        return null;
    }

    /**
     * 校验私钥与公钥是否成对：用私钥签名，再用公钥验签
     *
     * @param publicKey 公钥
     * @param privateKey 私钥
     * @return 成对时为 true
     */
    public static boolean checkPrivateKey(PublicKey publicKey, PrivateKey privateKey) {
        if (publicKey == null || privateKey == null) {
            return false;
        }
        // Fixed sample bytes; their content does not matter, as long as the same bytes are both
        // signed and verified.
        byte[] data = "icslite-check-private-key".getBytes(StandardCharsets.UTF_8);
        try {
            Signature signer = Signature.getInstance(SIGN_ALGORITHM);
            signer.initSign(privateKey);
            signer.update(data);
            byte[] sign = signer.sign();
            Signature verifier = Signature.getInstance(SIGN_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(data);
            // true only when the public key verifies a signature made by the private key. A
            // mismatched RSA pair gives false, and a key unusable with SHA256withRSA throws
            // InvalidKeyException, which also gives false.
            return verifier.verify(sign);
        } catch (GeneralSecurityException e) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Check private key has error.", e);
            return false;
        }
    }

    /**
     * The PEM writer is closed inside the try block, which flushes its buffered output into the
     * StringWriter before toString reads it; read earlier, the text could be empty or cut off.
     */
    private static String toPem(Object object) throws IOException {
        StringWriter writer = new StringWriter();
        try (JcaPEMWriter pemWriter = new JcaPEMWriter(writer)) {
            pemWriter.writeObject(object);
        }
        return writer.toString();
    }
}
