/*
 * Decides whether a signer certificate chains to a configured trust anchor and is not revoked at a
 * fixed verification time. It first grows a set of verified CA or CRL-issuer certificates outward
 * from the anchors, then builds the target's chain and checks each sub-path, starting with the one
 * nearest the anchor, for signatures and CRL status. CRL checking recurses, because each CRL's
 * issuer must itself be validated; a shared AtomicInteger counter bounds this. Verdicts are cached
 * on the CertWrapper and CrlWrapper objects (signature status, revocation status, issuer cert, CRL
 * verified flag, issuer path), so repeated checks are skipped. setVerificationTime must be called
 * before checkTrustOfSignerCert.
 */
package com.huawei.support.icscbb.verify.util;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.provider.AnnotatedException;

/**
 * PKI validator
 */
public class PkiValidator {
    /**
     * A critical extension passes checkCriticalExtend only if its OID is in this list; any other
     * critical extension rejects the certificate.
     */
    private static final List<ASN1ObjectIdentifier> KNOWN_EXTN_TYPES = Arrays
            .asList(new ASN1ObjectIdentifier[] {Extension.authorityInfoAccess,
                    Extension.authorityKeyIdentifier, Extension.basicConstraints,
                    Extension.certificatePolicies, Extension.cRLDistributionPoints,
                    Extension.extendedKeyUsage, Extension.keyUsage, Extension.subjectKeyIdentifier,
                    Extension.subjectAlternativeName });

    /**
     * Positions in the two-element list built by getCertsList: certificates verified this round at
     * 0, rejected ones at 1.
     */
    private static final int NEW_VERIFIED_CERTS_IND = 0;
    private static final int UNTRUSTED_CERTS_IND = 1;
    private final InternalCmscbbConf conf;

    /**
     * Null until setVerificationTime is called, and verifyPrepare throws while it is null. It is
     * the instant used for validity windows, anchor lookup and CRL nextUpdate checks.
     */
    private Date verificationTime = null;

    public PkiValidator(InternalCmscbbConf conf) {
        this.conf = conf;
    }

    public void setVerificationTime(Date verificationTime) {
        // Cloned so later changes to the caller's Date do not move the verification time; a null
        // argument throws NullPointerException here.
        this.verificationTime = (Date) verificationTime.clone();
    }

    /**
     * Breadth-first growth from the anchors: each round, the last layer of CAs judges the
     * remaining candidates, and those that pass become the next layer. Example: anchor A issues B
     * and B issues C; round 1 verifies B, round 2 with [B] verifies C, the candidates run out, and
     * the result is [B, C]. It stops early when a round verifies nothing.
     */
    private List<CertWrapper> extractTrustedCaOrCrlIssuers() {
        final List<CertWrapper> remainingCerts = getRemainCerts();
        final List<CertWrapper> trustAnchors = conf
                .getTrustAnchors(verificationTime);
        List<CertWrapper> caCerts = trustAnchors;
        final List<CertWrapper> verifiedCaCerts = new LinkedList<CertWrapper>();

        do {
            final List<List<CertWrapper>> certsList = getCertsList(caCerts,
                    remainingCerts, trustAnchors);
            final List<CertWrapper> newVerifiedCerts = certsList
                    .get(NEW_VERIFIED_CERTS_IND);

            if (newVerifiedCerts.isEmpty()) {
                return verifiedCaCerts;
            }
            // Only certificates verified in this round act as issuers in the next one, since
            // earlier layers have already tested every candidate.
            caCerts = newVerifiedCerts;
            verifiedCaCerts.addAll(newVerifiedCerts);
            // Dropping both verified and rejected certificates means each candidate is judged in
            // one round only, which also guarantees that the loop ends.
            remainingCerts.removeAll(newVerifiedCerts);

            // filter untrusted CAs
            remainingCerts.removeAll(certsList.get(UNTRUSTED_CERTS_IND));
        } while (!remainingCerts.isEmpty());

        return verifiedCaCerts;
    }

    /**
     * Candidates must have certificate-signing or CRL-signing usage and be valid at
     * verificationTime; a null verificationTime reaches isValidOn here.
     */
    private List<CertWrapper> getRemainCerts() {
        final List<CertWrapper> remainingCerts = new LinkedList<CertWrapper>();
        boolean include;
        for (CertWrapper cert : conf.getCertWrappers()) {
            // usage 4: certificate signing, usage 2: CRL signing
            include = cert.hasUsages(4)
                    || cert.hasUsages(2);
            include = include && cert.isValidOn(verificationTime);

            if (include) {
                remainingCerts.add(cert);
            }
        }
        return remainingCerts;
    }

    /**
     * Entries of cas that are not CAs are skipped. If several CAs in one round match the same
     * certificate, it is checked against each, and its recorded issuer and status come from the
     * last one.
     */
    private List<List<CertWrapper>> getCertsList(final List<CertWrapper> cas,
            final List<CertWrapper> remainingCerts,
            List<CertWrapper> trustAnchors) {
        final List<CertWrapper> newVerifiedCerts = new LinkedList<CertWrapper>();
        final List<CertWrapper> untrustedCerts = new LinkedList<CertWrapper>();
        for (CertWrapper ca : cas) {
            if (!ca.isCA()) {
                continue;
            }
            updateCertLists(remainingCerts, trustAnchors, newVerifiedCerts,
                    untrustedCerts, ca);
        }

        final List<List<CertWrapper>> certsList = new ArrayList<List<CertWrapper>>();
        certsList.add(NEW_VERIFIED_CERTS_IND, newVerifiedCerts);
        certsList.add(UNTRUSTED_CERTS_IND, untrustedCerts);
        return certsList;
    }

    private void updateCertLists(final List<CertWrapper> remainingCerts,
            List<CertWrapper> trustAnchors,
            final List<CertWrapper> newVerifiedCerts,
            final List<CertWrapper> untrustedCerts, CertWrapper ca) {
        CmscbbErr err;
        for (CertWrapper cert : remainingCerts) {
            if (!ca.isCertIssuer(cert)) {
                continue;
            }
            cert.setSigVerification(null);
            // Recording the issuer lets certHasChecked later recognise this issuer–certificate
            // pair and reuse the stored signature verdict.
            cert.setIssuerCert(ca);

            err = checkCertVaild(cert, trustAnchors, ca);
            if (err == CmscbbErr.OK) {
                cert.setSigVerification(CmscbbErr.OK);
                newVerifiedCerts.add(cert);
            } else {
                cert.setSigVerification(err);
                untrustedCerts.add(cert);
            }
        }
    }

    /**
     * Checks run in this order: validity window, critical extensions, signature algorithm, then
     * the signature itself. The first failure is returned, so the costly signature check only runs
     * on certificates that pass the cheaper ones.
     */
    private CmscbbErr checkCertVaild(CertWrapper cert,
            List<CertWrapper> trustAnchors, CertWrapper ca) {
        CmscbbErr err = getCheckCertTimeErr(cert, trustAnchors);
        if (err != CmscbbErr.OK) {
            return err;
        }

        if (!checkCriticalExtend(cert.getCert().getCriticalExtensionOIDs())) {
            return CmscbbErr.PKI_CERT_UNKNOWN_CRITICAL_EXTNS;
        }
        if (!conf.getAlgorithmValidator()
                .allowsAlgorithm(cert.getCertSignAlgo())) {
            return CmscbbErr.PKI_CERT_SIG_ALGO;
        }
        if (!ca.verifySignature(cert)) {
            return CmscbbErr.PKI_CERT_VERIFY_FAILED;
        }
        return err;
    }

    /**
     * Link certificates and trust anchors are exempt from the notBefore/notAfter check; every
     * other certificate must cover verificationTime.
     */
    private CmscbbErr getCheckCertTimeErr(CertWrapper cert,
            List<CertWrapper> trustAnchors) {
        if (!cert.isLinkCert() && !trustAnchors.contains(cert)) {
            if (cert.getNotBefore().after(verificationTime)) {
                return CmscbbErr.PKI_CERT_DATETIME_NO_VALID_YET;
            }
            if (cert.getNotAfter().before(verificationTime)) {
                return CmscbbErr.PKI_CERT_DATETIME_EXPIRED;
            }
        }
        return CmscbbErr.OK;
    }

    /**
     * An empty set passes; a single unknown OID fails.
     */
    private boolean checkCriticalExtend(Set<?> extTypes) {
        for (Object obj : extTypes) {
            if (!KNOWN_EXTN_TYPES.contains(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Failures of the target's stored status or date are reported only through result, and success
     * leaves result unchanged. Chain and revocation failures are thrown instead, either directly
     * or as a CertPathBuilderException that carries a CmsValidationException's error code as text.
     */
    public void checkTrustOfSignerCert(ValidationResult result,
            boolean timestamp, CertWrapper targetCert, List<CrlWrapper> crls)
            throws GeneralSecurityException, AnnotatedException {
        CmscbbErr err = verifyPrepare(targetCert);
        if (err != CmscbbErr.OK) {
            result.setErrorCode(err);
            return;
        }
        List<CertWrapper> caOrCrlIssuers = extractTrustedCaOrCrlIssuers();
        CertPath certPath = buildCertPath(targetCert, caOrCrlIssuers);
        List<CertPath> certPaths = generateCertPaths(certPath);

        try {
            for (CertPath path : certPaths) {
                // Each path gets a fresh counter, so CRL recursion in one path does not use up the
                // limit for the next.
                validateCert(path, caOrCrlIssuers, crls, new AtomicInteger(0),
                        timestamp);
            }
        } catch (CmsValidationException e) {
            throw new CertPathBuilderException(e.getErrorCode().toString());
        }
    }
    
    /**
     * A null signature or status verdict counts as not yet checked and passes; only a recorded
     * error fails.
     */
    private CmscbbErr verifyPrepare(CertWrapper targetCert)
            throws AnnotatedException {
        if (verificationTime == null) {
            throw new AnnotatedException("verificationTime is null");
        }

        if (isErr(targetCert.getSigVerification())) {
            return CmscbbErr.PKI_CERT_VERIFY_FAILED;
        }
        if (isErr(targetCert.getStatusVerification())) {
            return CmscbbErr.PKI_CERT_VERIFY_FAILED;
        }
        if (!targetCert.isValidOn(verificationTime)) {
            return CmscbbErr.PKI_CERT_DATETIME_EXPIRED;
        }

        return CmscbbErr.OK;
    }

    private boolean isErr(CmscbbErr err) {
        return err != null && err != CmscbbErr.OK;
    }

    /**
     * Prepends issuer paths until the next one's target is an anchor. Example: for T issued by I1,
     * issued by I2, issued by anchor A, the result is [path(I2), path(I1), path(T)], so validation
     * checks issuers before the certificates they sign.
     */
    private List<CertPath> generateCertPaths(CertPath certPath) {
        final List<CertPath> certpaths = new LinkedList<CertPath>();

        certpaths.add(certPath);
        while (true) {
            CertPath cp = certpaths.get(0).certPathOfIssuer();

            if (cp.getTargetIsTrustAnchor()) {
                break;
            }
            certpaths.add(0, cp);
        }

        return certpaths;
    }

    /**
     * Finds the CRL's issuer and builds its path, then reuses a cached verdict for the same path.
     * A CRL whose issuer is an anchor is accepted at once. Otherwise the issuer's chain is
     * validated, and the verdict is stored on the CRL, FALSE on any thrown failure.
     */
    private void validateCrl(final CrlWrapper crl,
            final List<CertWrapper> caOrCrlIssuers,
            final List<CrlWrapper> crls, AtomicInteger level, boolean timestamp)
            throws CmsValidationException,
            GeneralSecurityException, AnnotatedException {
        checkLevel(level);
        CertWrapper crlIssuer = getCrlIssuer(crl, caOrCrlIssuers);
        CertPath crlIssuerCertPath = buildCertPath(crlIssuer, caOrCrlIssuers);

        /**
         * if the crl has been verified, don't need to repeat verification. But
         * do if the crl isn't verified.
         */
        if (crlHasValidated(crl, crlIssuerCertPath)) {
            return;
        }
        // Stored before any recursion, because crlHasValidated compares against it on later calls
        // and validateCertPathOfIssuer reads it.
        crl.setIssuerCertPath(crlIssuerCertPath);

        // if the cert is a trustAnchor, isCrlIssuer has validate crlIssuer,
        // don't need to revalidate.
        if (conf.isContainsTrustAnchor(crlIssuer)) {
            crl.setVerified(Boolean.TRUE);
            return;
        }

        level.incrementAndGet();
        // When this same CRL covers its own issuer, the issuer's revocation is checked directly in
        // it, and only the issuer's issuer path goes through validateCert.
        boolean crlIssuerIsCoveredByCrl = crl.isCandidateForCert(crlIssuer);

        try {
            if (crlIssuerIsCoveredByCrl) {
                validateCertPathOfIssuer(crl, caOrCrlIssuers, crls, level,
                        timestamp);
                // The early return skips the TRUE at the end, so the verdict stays whatever
                // validateCertPathOfIssuer set, FALSE when the issuer is revoked.
                return;
            }

            validateCert(crlIssuerCertPath, caOrCrlIssuers, crls, level,
                    timestamp);
        } catch (CmsValidationException | GeneralSecurityException
                | AnnotatedException ex) {
            // Recording FALSE before rethrowing makes ignoreCrl skip this CRL later and
            // crlHasValidated throw for it.
            crl.setVerified(Boolean.FALSE);
            throw ex;
        }

        crl.setVerified(Boolean.TRUE);
    }

    /**
     * The counter is raised in both validateCrl and validateCert and never lowered, so the limit
     * of 10 counts all increments in one path's validation, not strict nesting depth.
     */
    private void checkLevel(AtomicInteger level)
            throws CmsValidationException {
        if (level.get() > 10) {
            throw new CmsValidationException(CmscbbErr.PKI_CRL_TOO_MUCH,
                    "too many recursive calls of validateCrl");
        }
    }

    private void validateCertPathOfIssuer(CrlWrapper crl,
            List<CertWrapper> caOrCrlIssuers, List<CrlWrapper> crls,
            AtomicInteger level, boolean timestamp)
            throws GeneralSecurityException, AnnotatedException,
            CmsValidationException {
        CertPath crlIssuerCertPath = crl.getIssuerCertPath();
        // A revoked issuer marks the CRL untrusted without throwing, which lets getTrustedCrls
        // move on to the next CRL from the same issuer.
        boolean revoked = crl.isRevoked(crlIssuerCertPath.getTarget(),
                verificationTime, timestamp);
        if (revoked) {
            crl.setVerified(Boolean.FALSE);
            return;
        }

        // validate the certPath of the crlIssuer's issuer
        CertPath certPathOfIssuer = crlIssuerCertPath.certPathOfIssuer();
        validateCert(certPathOfIssuer, caOrCrlIssuers, crls, level, timestamp);
        crl.setVerified(Boolean.TRUE);
    }

    /**
     * Returns true if the crl has already been verified with the same issuer
     * cert path, false if it hasn't been verified yet or the issuer cert path
     * differs; throws if the crl was found invalid.
     */
    private boolean crlHasValidated(CrlWrapper crl, CertPath crlIssuerCertPath)
            throws CmsValidationException {
        if (crl.getVerified() == null) {
            return false;
        }

        // A different issuer path clears the cached verdict and path, so the CRL is validated
        // again against the new path.
        if (!crl.getIssuerCertPath().equals(crlIssuerCertPath)) {
            crl.setVerified(null);
            crl.setIssuerCertPath(null);
            return false;
        }

        if (crl.getVerified()) {
            return true;
        }
        throw new CmsValidationException(CmscbbErr.PKI_CRL_INVALID);
    }

    /**
     * Returns early for anchors and paths already verified. Otherwise it checks the signatures
     * along the path, gathers trusted CRLs (which can recurse through validateCrl), and looks up
     * the target's revocation. The status is stored on the target and any non-OK result is thrown.
     */
    private void validateCert(final CertPath targetCertPath,
            final List<CertWrapper> caOrCrlIssuers,
            final List<CrlWrapper> crls, AtomicInteger level, boolean timestamp)
            throws CmsValidationException, GeneralSecurityException,
            AnnotatedException {
        if (noNeedToValidate(targetCertPath)) {
            return;
        }

        validateSignature(targetCertPath);
        level.getAndIncrement();
        CertWrapper targetCert = targetCertPath.getTarget();
        List<CrlWrapper> trustedCrls = getTrustedCrls(targetCert, caOrCrlIssuers,
                crls, level, timestamp);
        CmscbbErr err = revokeCert(trustedCrls, targetCertPath, timestamp);
        // Stored even when it is an error, so verifyPrepare and getCertPathVerifyRes later see the
        // failure without checking again.
        targetCert.setStatusVerification(err);
        if (err != CmscbbErr.OK) {
            throw new CmsValidationException(err);
        }
    }

    private boolean noNeedToValidate(CertPath targetCertPath)
            throws CmsValidationException {
        if (targetCertPath.getTargetIsTrustAnchor()) {
            return true;
        }

        return getCertPathVerifyRes(targetCertPath);
    }

    /**
     * True only when both the target path and its issuer's path report signature and status as
     * verified.
     */
    private boolean getCertPathVerifyRes(CertPath targetCertPath)
            throws CmsValidationException {
        boolean res = targetCertPath.getSigVerification();
        res = res && targetCertPath.getStatusVerification();

        CertPath certPathOfIssuer = targetCertPath.certPathOfIssuer();
        res = res && certPathOfIssuer.getSigVerification();
        res = res && certPathOfIssuer.getStatusVerification();

        return res;
    }

    /**
     * Groups the candidate CRLs by issuer and sorts each group by CrlWrapper's natural order,
     * keeping the first one that validates per issuer. validateCrl throws on most failures, so the
     * loop only passes a CRL over when it was marked FALSE without an exception. If no group
     * yields a CRL, a CertPathBuilderException is thrown.
     */
    private List<CrlWrapper> getTrustedCrls(CertWrapper cert,
            final List<CertWrapper> caOrCrlIssuers, List<CrlWrapper> crls,
            AtomicInteger level, boolean timestamp)
            throws GeneralSecurityException, AnnotatedException,
            CmsValidationException {
        Map<CrlWrapper.CrlIssuer, List<CrlWrapper>> matchedCrls = getCrls(cert, crls);
        List<CrlWrapper> trustedCrls = new LinkedList<CrlWrapper>();

        for (List<CrlWrapper> crlList : matchedCrls.values()) {
            Collections.sort(crlList);

            for (CrlWrapper crl : crlList) {
                validateCrl(crl, caOrCrlIssuers, crls, level, timestamp);
                if (crl.getVerified()) {
                    trustedCrls.add(crl);
                    break;
                }
            }
        }

        if (trustedCrls.isEmpty()) {
            throw new CertPathBuilderException(CmscbbErr.PKI_CRL_INVALID.toString());
        }

        return trustedCrls;
    }

    /**
     * The first trusted CRL related to the path decides the result, OK or revoked. If none is
     * related, the result is PKI_CERT_NO_CRL.
     */
    private CmscbbErr revokeCert(List<CrlWrapper> trustedCrls,
            CertPath targetCertPath, boolean timestamp)
            throws GeneralSecurityException {
        CmscbbErr err = CmscbbErr.PKI_CERT_NO_CRL;
        for (CrlWrapper crl : trustedCrls) {
            if (!crl.isRelatedCert(targetCertPath)) {
                continue;
            }

            boolean revoked = crl.isRevoked(targetCertPath.getTarget(),
                    verificationTime, timestamp);
            if (!revoked) {
                err = CmscbbErr.OK;
            } else {
                err = CmscbbErr.PKI_CERT_REVOKED;
            }
            break;
        }

        return err;
    }

    /**
     * Trust anchors are searched before the verified CAs, and the first certificate that matches
     * and verifies is returned.
     */
    private CertWrapper getCrlIssuer(CrlWrapper crl,
            final List<CertWrapper> caOrCrlIssuers)
            throws CmsValidationException {
        final List<CertWrapper> trustAnchors = conf
                .getTrustAnchors(verificationTime);

        for (CertWrapper cert : trustAnchors) {
            if (isCrlIssuer(cert, crl)) {
                return cert;
            }
        }
        for (CertWrapper cert : caOrCrlIssuers) {
            if (isCrlIssuer(cert, crl)) {
                return cert;
            }
        }

        throw new CmsValidationException(CmscbbErr.PKI_CRL_INVALID_ISSUER,
                "found no issuer for CRL");
    }

    private boolean isCrlIssuer(CertWrapper cert, CrlWrapper crl)
            throws CmsValidationException {
        // Usage is checked before the signature, so a certificate whose name and key identifier
        // match but which lacks CRL-signing usage throws even if the signature would not verify.
        boolean isCrlIssuer = certIssueCrl(cert, crl);
        // usage 2: CRL signing
        if (isCrlIssuer && !cert.hasUsages(2)) {
            throw new CmsValidationException(CmscbbErr.PKI_CRL_SIGNER_NO_USAGE_CRLSIGN);
        }
        return isCrlIssuer && cert.verifySignature(crl);
    }

    /**
     * Matches on subject equal to the CRL issuer name and SKI equal to the CRL's AKI;
     * Arrays.equals treats two null identifiers as equal.
     */
    private boolean certIssueCrl(CertWrapper cert, CrlWrapper crl) {
        if (!cert.getSubject().equals(crl.getCrlIssuer().getIssuer())) {
            return false;
        }

        return Arrays.equals(cert.getSki(), crl.getCrlIssuer().getAki());
    }

    private void validateSignature(CertPath certPath)
            throws CmsValidationException {
        List<CertWrapper> list = certPath.getAllCert();
        int size = list.size();
        CertWrapper ca;
        CertWrapper toCheck;

        for (int i = size - 1; i > 0; i--) {
            ca = list.get(i);
            toCheck = list.get(i - 1);

            if (certHasChecked(ca, toCheck)) {
                continue;
            }
            toCheck.setIssuerCert(ca);
            verifyToCheckCert(ca, toCheck);
        }
    }

    /**
     * A recorded failure for the same issuer throws at once. A different recorded issuer returns
     * false so the pair is checked again.
     */
    private boolean certHasChecked(CertWrapper ca, CertWrapper toCheck)
            throws CmsValidationException {
        if (ca == toCheck.getIssuerCert()) {
            CmscbbErr status = toCheck.getSigVerification();
            if (status == CmscbbErr.OK) {
                return true;
            } else {
                throw new CmsValidationException(CmscbbErr.PKI_CERT_VERIFY_FAILED);
            }
        }
        return false;
    }

    /**
     * The same checks as checkCertVaild minus the date, with the verdict stored on toCheck before
     * each throw. An unknown critical extension stores PKI_CERT_VERIFY_FAILED but throws
     * PKI_CERT_UNKNOWN_CRITICAL_EXTNS.
     */
    private void verifyToCheckCert(CertWrapper ca, CertWrapper toCheck)
            throws CmsValidationException {
        if (!checkCriticalExtend(toCheck.getCert()
                .getCriticalExtensionOIDs())) {
            toCheck.setSigVerification(CmscbbErr.PKI_CERT_VERIFY_FAILED);
            throw new CmsValidationException(CmscbbErr.PKI_CERT_UNKNOWN_CRITICAL_EXTNS);
        }
        if (!conf.getAlgorithmValidator().allowsAlgorithm(
                toCheck.getCertSignAlgo())) {
            toCheck.setSigVerification(CmscbbErr.PKI_CERT_SIG_ALGO);
            throw new CmsValidationException(toCheck.getSigVerification());
        }
        if (!ca.verifySignature(toCheck)) {
            toCheck.setSigVerification(CmscbbErr.PKI_CERT_VERIFY_FAILED);
            throw new CmsValidationException(toCheck.getSigVerification());
        }
        toCheck.setSigVerification(CmscbbErr.OK);
    }

    /**
     * Keys rely on CrlIssuer's equals and hashCode, so CRLs from one issuer share a list. If no
     * usable candidate is found, a CertPathBuilderException is thrown.
     */
    private Map<CrlWrapper.CrlIssuer, List<CrlWrapper>> getCrls(CertWrapper cert,
            List<CrlWrapper> crls) throws GeneralSecurityException {
        Map<CrlWrapper.CrlIssuer, List<CrlWrapper>> map = new HashMap<CrlWrapper.CrlIssuer, List<CrlWrapper>>();

        for (CrlWrapper crl : crls) {
            if (ignoreCrl(crl) || !crl.isCandidateForCert(cert)) {
                continue;
            }

            List<CrlWrapper> list;
            final CrlWrapper.CrlIssuer crlIssuer = crl.getCrlIssuer();

            if (map.containsKey(crlIssuer)) {
                list = map.get(crlIssuer);
            } else {
                list = new LinkedList<CrlWrapper>();
                map.put(crlIssuer, list);
            }
            list.add(crl);
        }

        if (map.isEmpty()) {
            throw new CertPathBuilderException(CmscbbErr.PKI_CERT_NO_CRL.toString());
        }

        return map;
    }

    /**
     * CRLs already judged invalid are skipped, as are those whose nextUpdate is before
     * verificationTime; CRLs with no verdict yet are kept.
     */
    private boolean ignoreCrl(CrlWrapper crl) {
        if (crl.getVerified() != null && !crl.getVerified()) {
            return true;
        }

        return verificationTime.after(crl.getNextUpdate());

    }

    /**
     * A self-signed target must itself be an anchor. Otherwise issuers are followed through certs,
     * and the top of the chain (the last intermediate, or the target if there are none) must be
     * issued by an anchor, or a CertPathBuilderException is thrown.
     */
    private CertPath buildCertPath(CertWrapper target,
            final List<CertWrapper> certs) throws CertPathBuilderException {
        final List<CertWrapper> trustAnchors = conf
                .getTrustAnchors(verificationTime);
        if (target.isSelfSigned()) {
            return getSelfSignedCertPath(target, trustAnchors);
        }
        List<CertWrapper> intermediates = findInterMediates(trustAnchors,
                target, certs);
        CertWrapper targetCert = intermediates.size() == 0 ? target
                : intermediates.get(intermediates.size() - 1);

        for (CertWrapper ta : trustAnchors) {
            if (ta.isCertIssuer(targetCert)) {
                return new CertPath(target, ta, intermediates);
            }
        }

        throw new CertPathBuilderException(CmscbbErr.PKI_CERT_VERIFY_FAILED.toString());
    }

    private CertPath getSelfSignedCertPath(CertWrapper target,
            final List<CertWrapper> trustAnchors)
            throws CertPathBuilderException {
        CertWrapper ta = null;
        for (CertWrapper wrapper : trustAnchors) {
            if (wrapper.equals(target)) {
                ta = wrapper;
                break;
            }
        }

        if (ta == null) {
            throw new CertPathBuilderException(
                    "Failed to build the certificate chain");
        }

        return new CertPath(target, ta, null);
    }

    /**
     * Anchors are tried before certs at each step, so the walk stops as soon as an anchor can
     * issue the current certificate; it also stops when no issuer is found in either list.
     */
    private List<CertWrapper> findInterMediates(
            final List<CertWrapper> trustAnchors, CertWrapper targetCert,
            final List<CertWrapper> certs) {
        final List<CertWrapper> intermediates = new LinkedList<CertWrapper>();
        CertWrapper target = targetCert;
        CertWrapper issuer;

        while (true) {
            issuer = updateCertIssuer(trustAnchors, target);
            if (issuer != null) {
                break;
            }

            issuer = updateCertIssuer(certs, target);
            if (issuer == null) {
                break;
            } else {
                intermediates.add(issuer);
                target = issuer;
            }
        }

        return intermediates;
    }

    /**
     * Returns the first matching issuer in list order, or null.
     */
    private CertWrapper updateCertIssuer(final List<CertWrapper> certs,
            CertWrapper target) {
        CertWrapper newIssuer = null;

        for (CertWrapper ca : certs) {
            if (ca.isCertIssuer(target)) {
                newIssuer = ca;
                break;
            }
        }
        return newIssuer;
    }
}
