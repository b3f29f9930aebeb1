package com.huawei.support.icscbb.verify.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A certificate path for a specific target certificate.
 */
class CertPath {
    private final CertWrapper trustAnchor;
    /**
     * intermediates.get(0) is the direct issuer of target, and the last entry is the one issued by
     * the trust anchor, as used by certPathOfIssuer and getIssuerOfTarget.
     */
    private final List<CertWrapper> intermediates;
    private final CertWrapper target;
    private final boolean targetIsTrustAnchor;

    /**
     * Creates a certificate path for the given target and list of intermediates.
     *
     * @param target        The target of this path.
     * @param trustAnchor   Trust Anchor for this path
     * @param intermediates A list of certificates that aim from the trust anchor to {@code target}.
     *                      Is allowed to be {@code null}.
     */
    public CertPath(CertWrapper target, CertWrapper trustAnchor, List<CertWrapper> intermediates) {
        CommonUtil.requireNonNull(target, "target");
        CommonUtil.requireNonNull(trustAnchor, "trustAnchor");

        this.target = target;
        this.trustAnchor = trustAnchor;

        // When the target equals the anchor, any intermediates passed in are discarded.
        this.targetIsTrustAnchor = target.equals(trustAnchor);
        if (targetIsTrustAnchor || intermediates == null) {
            this.intermediates = Collections.emptyList();
        } else {
            // This is a read-only view, not a copy, so later changes to the caller's list show
            // through.
            this.intermediates = Collections.unmodifiableList(intermediates);
        }
    }

    /**
     * Returns the trust anchor for this path.
     *
     * @return The trust anchor for this path.
     */
    public CertWrapper getTrustAnchor() {
        return trustAnchor;
    }

    /**
     * Gets a list of intermediates that aim from the trust anchor to {@link #getTarget}.
     *
     * @return A list of intermediates that aim from the trust anchor to {@link #getTarget}.
     */
    public List<CertWrapper> getIntermediates() {
        return intermediates;
    }

    /**
     * Get all certs, if the verify sign of cert failed, throw exception.
     *
     * @return all cert list
     * @throws CmsValidationException if verify sign of cert failed
     */
    public List<CertWrapper> getAllCert() throws CmsValidationException {
        List<CertWrapper> allCert = new ArrayList<CertWrapper>();
        // Only intermediates are checked here, not the target. A null result means not yet
        // verified and passes.
        for (CertWrapper wrapper : intermediates) {
            CmscbbErr sigVerification = wrapper.getSigVerification();
            if (sigVerification != null && sigVerification != CmscbbErr.OK) {
                throw new CmsValidationException(sigVerification);
            }
        }
        // Order is target, intermediates, anchor. When the target is the anchor the same
        // certificate appears twice, e.g. [A, A].
        allCert.add(target);
        allCert.addAll(intermediates);
        allCert.add(trustAnchor);

        return allCert;
    }

    /**
     * Get the target {@link CertWrapper}
     *
     * @return bc cert
     */
    public CertWrapper getTarget() {
        return target;
    }

    /**
     * Is the target also the trust anchor
     *
     * @return Is the target also the trust anchor
     */
    public boolean getTargetIsTrustAnchor() {
        return targetIsTrustAnchor;
    }

    @Override
    public int hashCode() {
        int hc = target.hashCode();
        hc = 31 * hc + target.hashCode();
        hc = 31 * hc + intermediates.hashCode();
        return hc;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CertPath)) {
            return false;
        } else {
            CertPath oth = (CertPath) obj;
            return target.equals(oth.target) && trustAnchor.equals(oth.trustAnchor) && intermediates.equals(
                    oth.intermediates);
        }
    }

    /**
     * Returns a certificate path for the issuer of {@code target}.
     *
     * @return A path for the issuer of {@code target}.
     */
    public CertPath certPathOfIssuer() {
        // no intermediates left: the issuer is the trust anchor itself
        if (intermediates.isEmpty()) {
            // The new target equals the anchor, so the returned path has targetIsTrustAnchor set
            // and no intermediates.
            return new CertPath(trustAnchor, trustAnchor, null);
        }
        // Example: intermediates [I1, I2] give a path with target I1 and intermediates [I2].
        CertWrapper issuer = intermediates.get(0);
        List<CertWrapper> newIntermediates = new LinkedList<CertWrapper>();
        for (int i = 1; i < intermediates.size(); i++) {
            newIntermediates.add(intermediates.get(i));
        }
        return new CertPath(issuer, trustAnchor, newIntermediates);
    }

    /**
     * 验证证书的签名是否合法
     *
     * @return 是否合法
     * @throws CmsValidationException other check error
     */
    public boolean getSigVerification() throws CmsValidationException {
        // The trust anchor is accepted without checking its own signature.
        if (targetIsTrustAnchor) {
            return true;
        }
        CmscbbErr targetRes = target.getSigVerification();
        checkResIsError(targetRes);
        // There are three outcomes: any non-OK result throws, a null (unverified) result returns
        // false, and true requires OK for the target and every intermediate.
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

    private void checkResIsError(CmscbbErr res) throws CmsValidationException {
        if (res != null && res != CmscbbErr.OK) {
            throw new CmsValidationException(res);
        }
    }

    /**
     * Checking CA revocation list status
     *
     * @return is ca status ok
     * @throws CmsValidationException other check error
     */
    public boolean getStatusVerification() throws CmsValidationException {
        // Follows the same rules as getSigVerification: the anchor passes, non-OK throws, and null
        // returns false.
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
        return intermediates.isEmpty() ? trustAnchor : intermediates.get(0);
    }
}
