/*
 * Supplies Bouncy Castle lightweight signers for verifying content, limited to two allow-lists of
 * signature OIDs: RSA (SHA-2 PKCS#1 and RSASSA-PSS) and EC (SHA-2 ECDSA and SM2 with SM3).
 * createSigner dispatches on the OID to an RSA or an EC helper and rejects every other OID. The
 * finder given to the constructor maps a signature algorithm to its digest algorithm, and the
 * inherited digestProvider turns that into a Digest. PSS instead takes its digests from the
 * algorithm parameters.
 */
package com.huawei.support.icscbb.verify.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.signers.DSADigestSigner;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.operator.DigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcContentVerifierProviderBuilder;

/**
 * @see org.bouncycastle.operator.bc.BcContentVerifierProviderBuilder
 */
public class CMSVerifyBuilder extends BcContentVerifierProviderBuilder {

    /**
     * Allow-lists consulted by createSigner; an OID in neither list cannot be verified.
     */
    private static final List<ASN1ObjectIdentifier> RSA_ALGO = new ArrayList<>();
    private static final List<ASN1ObjectIdentifier> EC_ALGO = new ArrayList<>();

    static {
        RSA_ALGO.add(PKCSObjectIdentifiers.sha256WithRSAEncryption);
        RSA_ALGO.add(PKCSObjectIdentifiers.sha384WithRSAEncryption);
        RSA_ALGO.add(PKCSObjectIdentifiers.sha512WithRSAEncryption);
        RSA_ALGO.add(PKCSObjectIdentifiers.id_RSASSA_PSS);

        EC_ALGO.add(X9ObjectIdentifiers.ecdsa_with_SHA256);
        EC_ALGO.add(X9ObjectIdentifiers.ecdsa_with_SHA384);
        EC_ALGO.add(X9ObjectIdentifiers.ecdsa_with_SHA512);
        EC_ALGO.add(GMObjectIdentifiers.sm2sign_with_sm3);
    }

    /**
     * Maps a signature AlgorithmIdentifier to its digest AlgorithmIdentifier for the PKCS#1, ECDSA
     * and SM2 paths.
     */
    private DigestAlgorithmIdentifierFinder digestAlgorithmFinder;

    public CMSVerifyBuilder(DigestAlgorithmIdentifierFinder digestAlgorithmFinder) {
        this.digestAlgorithmFinder = digestAlgorithmFinder;
    }

    protected Signer createSigner(AlgorithmIdentifier sigAlgId) throws OperatorCreationException {
        ASN1ObjectIdentifier oid = sigAlgId.getAlgorithm();
        if (RSA_ALGO.contains(oid)) {
            return getRsaSigner(sigAlgId);
        } else if (EC_ALGO.contains(oid)) {
            return getEcSigner(sigAlgId);
        } else {
            throw new OperatorCreationException("sigAlgId is not support!");
        }
    }

    /**
     * SM2 is accepted only when the finder yields SM3 for it; SM2Signer then hashes internally, so
     * no separate digest is built.
     */
    private Signer getEcSigner(AlgorithmIdentifier sigAlgId) throws OperatorCreationException {
        boolean sm2 = GMObjectIdentifiers.sm2sign_with_sm3.equals(sigAlgId.getAlgorithm());

        AlgorithmIdentifier digAlg = this.digestAlgorithmFinder.find(sigAlgId);
        if (sm2) {
            if (GMObjectIdentifiers.sm3.equals(digAlg.getAlgorithm())) {
                return new SM2Signer();
            } else {
                throw new OperatorCreationException("cannot create SM2 signer for hash algorithm " + digAlg.getAlgorithm().getId());
            }
        }
        Digest dig = this.digestProvider.get(digAlg);
        // The content is hashed with dig, and the digest is passed to ECDSA, which checks the
        // encoded signature.
        return new DSADigestSigner(new ECDSASigner(), dig);
    }

    private Signer getRsaSigner(AlgorithmIdentifier sigAlgId) throws OperatorCreationException {
        if (!PKCSObjectIdentifiers.id_RSASSA_PSS.equals(sigAlgId.getAlgorithm())) {
            // Non-PSS RSA OIDs take their digest from the finder and use PKCS#1 v1.5 verification.
            AlgorithmIdentifier digAlg = this.digestAlgorithmFinder.find(sigAlgId);
            return new RSADigestSigner(this.digestProvider.get(digAlg));
        }
        if (!PKCSObjectIdentifiers.id_RSASSA_PSS.equals(sigAlgId.getAlgorithm())){
            throw new OperatorCreationException("signature algorithm " + sigAlgId.getAlgorithm() + " is not allowed");
        }
        // For PSS, the content hash, the mask generation hash and the salt length all come from
        // the parameters inside the AlgorithmIdentifier, not from the finder.
        RSASSAPSSparams param = RSASSAPSSparams.getInstance(sigAlgId.getParameters());
        ASN1ObjectIdentifier digAlgOid = param.getHashAlgorithm().getAlgorithm();
        AlgorithmIdentifier mfgDigAlgId = AlgorithmIdentifier.getInstance(param.getMaskGenAlgorithm().getParameters());
        Digest dig = HashAlgorithm.of(digAlgOid).createDigest();
        Digest mfgDig = HashAlgorithm.of(mfgDigAlgId.getAlgorithm()).createDigest();
        RSABlindedEngine engine = new RSABlindedEngine();
        // Only trailer field value 1 is accepted; any other value throws IllegalArgumentException
        // rather than OperatorCreationException.
        if (param.getTrailerField().intValue() != 1) {
            throw new IllegalArgumentException("unknown trailer field");
        }
        return new PSSSigner((AsymmetricBlockCipher) engine, dig, mfgDig, param.getSaltLength().intValue(), (byte) -68);
    }

    /**
     * Builds the lightweight public key parameters from the certificate's SubjectPublicKeyInfo.
     */
    protected AsymmetricKeyParameter extractKeyParameters(SubjectPublicKeyInfo publicKeyInfo) throws IOException {
        return PublicKeyFactory.createKey(publicKeyInfo);
    }

}
