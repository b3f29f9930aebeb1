package com.huawei.support.icscbb.verify.util;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.operator.DigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.SignatureAlgorithmIdentifierFinder;

/**
 * Builds the SignerInformationVerifier for a signer certificate. Signatures are checked through
 * CMSVerifyBuilder, so only its whitelisted signature algorithms verify.
 */
public class CMSProvider {
    private final CMSSignatureAlgorithmNameGenerator signatureNameGenerator;

    private final SignatureAlgorithmIdentifierFinder signatureAlgorithmFinder;

    private final DigestAlgorithmIdentifierFinder digestAlgorithmFinder;

    private final DigestCalculatorProvider digestCalculatorProvider;

    public CMSProvider(CMSSignatureAlgorithmNameGenerator signatureNameGenerator,
        SignatureAlgorithmIdentifierFinder signatureAlgorithmFinder,
        DigestAlgorithmIdentifierFinder digestAlgorithmFinder, DigestCalculatorProvider digestCalculatorProvider) {
        this.signatureNameGenerator = signatureNameGenerator;
        this.signatureAlgorithmFinder = signatureAlgorithmFinder;
        this.digestAlgorithmFinder = digestAlgorithmFinder;
        this.digestCalculatorProvider = digestCalculatorProvider;
    }

    public SignerInformationVerifier build(X509CertificateHolder certHolder) throws OperatorCreationException {
        return new SignerInformationVerifier(signatureNameGenerator, signatureAlgorithmFinder,
            new CMSVerifyBuilder(digestAlgorithmFinder).build(certHolder), digestCalculatorProvider);
    }
}
