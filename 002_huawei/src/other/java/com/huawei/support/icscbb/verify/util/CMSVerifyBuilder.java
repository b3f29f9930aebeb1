/*
 * Supplies the content verifiers for signature checks, limited to a fixed set of algorithms: RSA
 * with SHA-256/384/512, RSASSA-PSS, ECDSA with SHA-256/384/512, and SM2 with SM3. createSigner
 * picks a signer by the algorithm OID and rejects any other OID with OperatorCreationException.
 * Digests for the non-PSS algorithms come from the finder given to the constructor together with
 * the inherited digestProvider. Public keys are built from SubjectPublicKeyInfo by the Bouncy
 * Castle key factory.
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

public class CMSVerifyBuilder extends BcContentVerifierProviderBuilder {

    /**
     * Membership in these lists alone decides the path in createSigner, so adding an OID here also
     * needs matching handling in getRsaSigner or getEcSigner.
     */
    private static final List<ASN1ObjectIdentifier> RSA_ALGO = new ArrayList<ASN1ObjectIdentifier>();

    private static final List<ASN1ObjectIdentifier> EC_ALGO = new ArrayList<ASN1ObjectIdentifier>();

    private DigestAlgorithmIdentifierFinder digestAlgorithmFinder;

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

    public CMSVerifyBuilder(DigestAlgorithmIdentifierFinder digestAlgorithmFinder) {
        this.digestAlgorithmFinder = digestAlgorithmFinder;
    }

    protected org.bouncycastle.crypto.Signer createSigner(AlgorithmIdentifier sigAlgId)
        throws OperatorCreationException {
        ASN1ObjectIdentifier oid = sigAlgId.getAlgorithm();
        if (RSA_ALGO.contains(oid)) {
            return getRsaSigner(sigAlgId);
        }
        if (EC_ALGO.contains(oid)) {
            return getEcSigner(sigAlgId);
        }
        throw new OperatorCreationException("sigAlgId is not support!");
    }

    private Signer getEcSigner(AlgorithmIdentifier sigAlgId) throws OperatorCreationException {
        boolean sm2 = GMObjectIdentifiers.sm2sign_with_sm3.equals(sigAlgId.getAlgorithm());
        // The finder maps the signature algorithm to its digest; for SM2 it must resolve to SM3,
        // otherwise the signer is refused and the message names the digest OID.
        AlgorithmIdentifier digAlg = digestAlgorithmFinder.find(sigAlgId);
        if (sm2) {
            if (GMObjectIdentifiers.sm3.equals(digAlg.getAlgorithm())) {
                return new SM2Signer();
            }
            throw new OperatorCreationException("cannot create SM2 signer for hash algorithm "
                + digAlg.getAlgorithm().getId());
        }
        // Any ECDSA OID from the list reaches this point, and its digest is created through the
        // inherited digestProvider.
        Digest dig = this.digestProvider.get(digAlg);
        return new DSADigestSigner(new ECDSASigner(), dig);
    }

    private Signer getRsaSigner(AlgorithmIdentifier sigAlgId) throws OperatorCreationException {
        if (!PKCSObjectIdentifiers.id_RSASSA_PSS.equals(sigAlgId.getAlgorithm())) {
            AlgorithmIdentifier digAlg = digestAlgorithmFinder.find(sigAlgId);
            return new RSADigestSigner(this.digestProvider.get(digAlg));
        } else { // id_RSASSA_PSS oid
            if (PKCSObjectIdentifiers.id_RSASSA_PSS.equals(sigAlgId.getAlgorithm())) {
                // For PSS the hash and mask generation digests are read from the algorithm
                // parameters, not from the finder; the mask digest comes from the mask generation
                // algorithm's own parameters. Example: SHA-256, MGF1 with SHA-256, salt 32 and
                // trailer 1 give PSSSigner(RSABlindedEngine, SHA-256, SHA-256, 32,
                // TRAILER_IMPLICIT).
                RSASSAPSSparams param = RSASSAPSSparams.getInstance(sigAlgId.getParameters());
                ASN1ObjectIdentifier digAlgOid = param.getHashAlgorithm().getAlgorithm();
                AlgorithmIdentifier mfgDigAlgId = AlgorithmIdentifier.getInstance(param.getMaskGenAlgorithm()
                    .getParameters());
                Digest dig = HashAlgorithm.of(digAlgOid).createDigest();
                Digest mfgDig = HashAlgorithm.of(mfgDigAlgId.getAlgorithm()).createDigest();
                AsymmetricBlockCipher tmpCipher = new RSABlindedEngine();
                // Only trailer field 1 is accepted; any other value throws
                // IllegalArgumentException rather than OperatorCreationException.
                if (param.getTrailerField().intValue() == 1) {
                    return new PSSSigner(tmpCipher, dig, mfgDig, param.getSaltLength().intValue(),
                        PSSSigner.TRAILER_IMPLICIT);
                } else {
                    throw new IllegalArgumentException("unknown trailer field");
                }
            } else {
                throw new OperatorCreationException("signature algorithm " + sigAlgId.getAlgorithm()
                    + " is not allowed");
            }
        }
    }

    /**
     * Converts the certificate's public key info into the low-level key parameters that the
     * signers above consume.
     */
    protected AsymmetricKeyParameter extractKeyParameters(SubjectPublicKeyInfo publicKeyInfo) throws IOException {
        return PublicKeyFactory.createKey(publicKeyInfo);
    }

}
