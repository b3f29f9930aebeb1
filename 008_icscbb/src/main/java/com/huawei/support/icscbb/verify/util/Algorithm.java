/*
 * Enumerates the signature algorithms supported for verification, each pairing a key type and a
 * HashAlgorithm with a JCE signature name and a prebuilt BouncyCastle AlgorithmIdentifier. The
 * constructor picks the identifier by key type: a fixed OID for RSA, ECDSA and SM2, or an
 * RSASSA-PSS identifier with explicit parameters. ofAlgId maps a parsed identifier back to a
 * constant, matching PSS by the digest inside its parameters and the rest by OID alone.
 */
package com.huawei.support.icscbb.verify.util;

import java.util.Optional;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * 用户可使用的所有算法的枚举
 */
public enum Algorithm {
    // 支持的算法
    RSA_SHA1("RSA", HashAlgorithm.SHA1, "SHA1WITHRSA"), RSA_SHA256("RSA", HashAlgorithm.SHA256, "SHA256WITHRSA"), RSA_SHA384(
            "RSA", HashAlgorithm.SHA384, "SHA384WITHRSA"), RSA_SHA512("RSA", HashAlgorithm.SHA512, "SHA512WITHRSA"),

    ECDSA_SHA1("ECDSA", HashAlgorithm.SHA1, "SHA1WITHECDSA"), ECDSA_SHA256("ECDSA", HashAlgorithm.SHA256,
            "SHA256WITHECDSA"), ECDSA_SHA384("ECDSA", HashAlgorithm.SHA384, "SHA384WITHECDSA"), ECDSA_SHA512("ECDSA",
                    HashAlgorithm.SHA512, "SHA512WITHECDSA"),

    RSAPSS_SHA1("RSAPSS", HashAlgorithm.SHA1, "SHA1WITHRSAANDMGF1"), RSAPSS_SHA256("RSAPSS", HashAlgorithm.SHA256,
            "SHA256WITHRSAANDMGF1"), RSAPSS_SHA384("RSAPSS", HashAlgorithm.SHA384,
                    "SHA384WITHRSAANDMGF1"), RSAPSS_SHA512("RSAPSS", HashAlgorithm.SHA512, "SHA512WITHRSAANDMGF1"),

    SM2_SHA1("SM2", HashAlgorithm.SHA1, "SHA1WITHSM2"), SM2_SM3("SM2", HashAlgorithm.SM3, "SM3WITHSM2");

    /**
     * Built once in the constructor; RSA carries an explicit DER NULL parameter, ECDSA and SM2
     * carry none, and RSASSA-PSS carries full PSS parameters.
     */
    private final AlgorithmIdentifier algId;

    private final HashAlgorithm hashAlgo;

    /**
     * True only for the RSAPSS constants; ofAlgId uses it to keep PSS matching and plain OID
     * matching apart.
     */
    private final boolean rsapss;

    private final String jceName;

    /**
     * The type must be RSA, ECDSA, SM2 or RSAPSS, and hashAlgo must suit that type; anything else
     * throws during the enum's static initialization, so a bad constant stops the whole enum from
     * loading.
     */
    private Algorithm(String type, HashAlgorithm hashAlgo, String jceName) {
        this.hashAlgo = hashAlgo;
        this.jceName = jceName;
        rsapss = "RSAPSS".equalsIgnoreCase(type);
        if ("RSA".equals(type)) {
            ASN1ObjectIdentifier oid = getRsaObject(hashAlgo);
            algId = new AlgorithmIdentifier(oid, DERNull.INSTANCE);
        } else if ("ECDSA".equals(type)) {
            ASN1ObjectIdentifier oid = getEcdsaObject(hashAlgo);
            algId = new AlgorithmIdentifier(oid);
        } else if ("SM2".equals(type)) {
            ASN1ObjectIdentifier oid = getSm2Object(hashAlgo);
            algId = new AlgorithmIdentifier(oid);
        } else if ("RSAPSS".equals(type)) {
            // The salt length is the digest size reported by getHashSize, and the MGF1 mask
            // function reuses the same digest identifier, so RSAPSS_SHA256 uses SHA-256 for both
            // digest and mask, with the trailer field left at its default.
            int saltSize = hashAlgo.getHashSize();
            AlgorithmIdentifier digAlgId = hashAlgo.getAlgId();
            RSASSAPSSparams params = new RSASSAPSSparams(digAlgId,
                new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1, digAlgId), new ASN1Integer(saltSize),
                RSASSAPSSparams.DEFAULT_TRAILER_FIELD);
            algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS, params);
        } else {
            throw new IllegalArgumentException("cannot reach here");
        }
    }

    /**
     * Maps the hash to the PKCS#1 RSA signature OID; SM3 has no entry here and throws.
     */
    private ASN1ObjectIdentifier getRsaObject(HashAlgorithm hashAlgo) {
        if (hashAlgo == HashAlgorithm.SHA1) {
            return PKCSObjectIdentifiers.sha1WithRSAEncryption;
        } else if (hashAlgo == HashAlgorithm.SHA256) {
            return PKCSObjectIdentifiers.sha256WithRSAEncryption;
        } else if (hashAlgo == HashAlgorithm.SHA384) {
            return PKCSObjectIdentifiers.sha384WithRSAEncryption;
        } else if (hashAlgo == HashAlgorithm.SHA512) {
            return PKCSObjectIdentifiers.sha512WithRSAEncryption;
        } else {
            throw new IllegalArgumentException("shoult not reach here");
        }
    }

    private ASN1ObjectIdentifier getEcdsaObject(HashAlgorithm hashAlgo) {
        if (hashAlgo == HashAlgorithm.SHA1) {
            return X9ObjectIdentifiers.ecdsa_with_SHA1;
        } else if (hashAlgo == HashAlgorithm.SHA256) {
            return X9ObjectIdentifiers.ecdsa_with_SHA256;
        } else if (hashAlgo == HashAlgorithm.SHA384) {
            return X9ObjectIdentifiers.ecdsa_with_SHA384;
        } else if (hashAlgo == HashAlgorithm.SHA512) {
            return X9ObjectIdentifiers.ecdsa_with_SHA512;
        } else {
            throw new IllegalArgumentException("shoult not reach here");
        }
    }

    /**
     * Only SHA1 and SM3 are accepted for SM2; any other hash throws.
     */
    private ASN1ObjectIdentifier getSm2Object(HashAlgorithm hashAlgo) {
        if (hashAlgo == HashAlgorithm.SHA1) {
            return GMObjectIdentifiers.sm2sign_with_sha1;
        } else if (hashAlgo == HashAlgorithm.SM3) {
            return GMObjectIdentifiers.sm2sign_with_sm3;
        } else {
            throw new IllegalArgumentException("hash " + hashAlgo + " not allowed for SM2");
        }
    }

    /**
     * Returns the constant whose identifier matches algId, or empty if none does; a null algId
     * fails on the first line.
     */
    public static Optional<Algorithm> ofAlgId(AlgorithmIdentifier algId) {
        ASN1ObjectIdentifier oid = algId.getAlgorithm();
        // For RSASSA-PSS the outer OID is the same for every hash, so the constant is chosen by
        // the digest OID inside the parameters; a digest matching HashAlgorithm.SHA384's OID
        // selects RSAPSS_SHA384.
        if (PKCSObjectIdentifiers.id_RSASSA_PSS.equals(oid)) {
            RSASSAPSSparams params = RSASSAPSSparams.getInstance(algId.getParameters());
            ASN1ObjectIdentifier hashOid = params.getHashAlgorithm().getAlgorithm();
            for (Algorithm algorithm : values()) {
                if (algorithm.isRsapss() && algorithm.getHashAlgo().getOid().equals(hashOid)) {
                    return Optional.of(algorithm);
                }
            }
        }
        // Non-PSS constants match on OID alone and ignore parameters; PSS constants are skipped,
        // so a PSS identifier with an unknown digest yields empty rather than matching a plain RSA
        // entry.
        for (Algorithm algorithm : values()) {
            if (!algorithm.isRsapss() && algorithm.getAlgId().getAlgorithm().equals(oid)) {
                return Optional.of(algorithm);
            }
        }
        return Optional.empty();
    }

    public HashAlgorithm getHashAlgo() {
        return hashAlgo;
    }

    public AlgorithmIdentifier getAlgId() {
        return algId;
    }

    public String getJceName() {
        return jceName;
    }

    public boolean isRsapss() {
        return rsapss;
    }

}
