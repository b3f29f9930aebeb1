package com.huawei.support.icscbb.verify.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The class containing a certificate path. The immutable path contains from
 * {@linkplain #getTarget()} to {@linkplain #getTrustAnchor()} (closed at two
 * sides), after validation, the <em>result</em> is stored. If validation
 * succeed, all result should be success. If failed, some result is null and
 * other result is not. But it is not detailed.
 *
 */
class CertPath {
    private final CertWrapper trustAnchor;

    private final List<CertWrapper> intermediates;

    private final CertWrapper target;

    /**
     * Set once from fingerprint equality of target and anchor; when true, the path holds no
     * intermediates.
     */
    private final boolean targetIsTrustAnchor;

    /**
     * Create an immutable path.
     *
     * @param target
     *            the target certificate.
     * @param trustAnchor
     *            the trust anchor certificate.
     * @param intermediates
     *            intermediates certificate chain, from bottom to up, in the
     *            middle of target and trust anchor.
     */
    public CertPath(CertWrapper target, CertWrapper trustAnchor, List<CertWrapper> intermediates) {
        CommonUtil.requireNonNull(target, "target");
        CommonUtil.requireNonNull(trustAnchor, "trustAnchor");
        this.target = target;
        this.trustAnchor = trustAnchor;
        targetIsTrustAnchor = target.equals(trustAnchor);
        // A path whose target is its anchor drops any given intermediates, and a null list counts
        // as empty.
        if (targetIsTrustAnchor || (intermediates == null)) {
            this.intermediates = Collections.emptyList();
        } else {
            // This wraps the caller's list as a read-only view, so later changes the caller makes
            // to that list still show through this path.
            this.intermediates = Collections.unmodifiableList(intermediates);
        }
    }

    public CertWrapper getTrustAnchor() {
        return trustAnchor;
    }

    /**
     * Get the intermediates certificate, excluding target and trust anchor.
     *
     * @return the intermediates certificate, order from bottom to up.
     */
    public List<CertWrapper> getIntermediates() {
        return intermediates;
    }

    /**
     * Get all certification in this path.
     *
     * @return all certification in this path.
     */
    public List<CertWrapper> getAllCert() throws CmsValidationException {
        // An intermediate whose stored signature result is set and not OK throws before the list
        // is built, and an unset result passes. The results of the target and the anchor are not
        // checked here.
        List<CertWrapper> allCert = new ArrayList<>();
        for (CertWrapper wrapper : intermediates) {
            CmscbbErr sigVerification = wrapper.getSigVerification();
            if (sigVerification != null && (sigVerification != CmscbbErr.OK)) {
                throw new CmsValidationException(sigVerification);
            }
        }
        // The order is target, intermediates bottom-up, then anchor. When the target is the
        // anchor, that certificate appears twice.
        allCert.add(target);
        allCert.addAll(intermediates);
        allCert.add(trustAnchor);
        return allCert;
    }

    public CertWrapper getTarget() {
        return target;
    }

    public boolean getTargetIsTrustAnchor() {
        return targetIsTrustAnchor;
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals also compares, so equal paths hash alike.
        int hc = target.hashCode();
        hc = 31 * hc + target.hashCode();
        hc = 31 * hc + intermediates.hashCode();
        return hc;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertPath)) {
            return false;
        }
        final CertPath oth = (CertPath) obj;
        return target.equals(oth.target)
            && trustAnchor.equals(oth.trustAnchor)
            && intermediates.equals(oth.intermediates);
    }

    /**
     * Get the certPath of the issuer cert of target certificate. This path
     * shares elements of this path. The target in origin path should be a CA
     * according by RFC5280. If it signed a certificate, we can construct
     * another certPath for the certificate.
     *
     * @return the certPath of the issuer cert of target certificate.
     */
    public CertPath certPathOfIssuer() {
        // Example: target T, intermediates [I1, I2] and anchor A give I1 with [I2]. That gives I2
        // with [], which gives A with A, a path whose target is its anchor.
        if (intermediates.isEmpty()) {
            return new CertPath(trustAnchor, trustAnchor, null);
        }
        CertWrapper issuer = intermediates.get(0);
        // The new path gets its own list, and only the wrapper objects are shared with this path.
        List<CertWrapper> newIntermediates = new LinkedList<>();
        for (int i = 1; i < intermediates.size(); i++) {
            newIntermediates.add(intermediates.get(i));
        }
        return new CertPath(issuer, trustAnchor, newIntermediates);
    }

    /**
     * Get the certificate path signatures verification result.
     *
     * @return the certificate path signatures verification result, true if
     *         signature verified.
     * @throws CmsValidationException 
     *             signatures verification result of certificate not null
     */

    public boolean getSigVerification() throws CmsValidationException {
        // A path made only of its anchor reports true without reading any stored result. The
        // anchor's own result is never consulted.
        if (targetIsTrustAnchor) {
            return true;
        }

        CmscbbErr targetRes = target.getSigVerification();
        // An error code throws before null is tested, so a failure surfaces even when a later
        // certificate is still unverified. Null means not yet verified and yields false.
        checkResIsError(targetRes);
        if (targetRes == null) {
            return false;
        }
        for (CertWrapper wrapper : intermediates) {
            CmscbbErr medRes = wrapper.getSigVerification();
            checkResIsError(medRes);
            if (medRes == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check the verification result is error.
     *
     * @param res
     *            the result.
     * @throws CmsValidationException
     *             the result if it is error.
     */

    private void checkResIsError(CmscbbErr res) throws CmsValidationException {
        // Null is an unset result, not an error, and only a set code other than OK throws.
        if (res != null && res != CmscbbErr.OK) {
            throw new CmsValidationException(res);
        }
    }

    /**
     * Get the certificate path status verification result.
     *
     * @return he certificate path status verification result, true if status
     *         verified.
     * @throws CmsValidationException 
     *             status verification result of certificate not null
     */
    public boolean getStatusVerification() throws CmsValidationException {

        // Same rules as the signature check, applied to the stored status results.
        if (targetIsTrustAnchor) {
            return true;
        }

        CmscbbErr targetRes = target.getStatusVerification();
        checkResIsError(targetRes);
        if (targetRes == null) {
            return false;
        }
        for (CertWrapper wrapper : intermediates) {
            CmscbbErr medRes = wrapper.getStatusVerification();
            checkResIsError(medRes);
            if (medRes == null) {
                return false;
            }
        }
        return true;
    }

    public CertWrapper getIssuerOfTarget() {
        // Agrees with the target of certPathOfIssuer().
        return intermediates.isEmpty() ? trustAnchor : intermediates.get(0);
    }

}
