/*
 * Wraps a Bouncy Castle CRL holder and builds, at construction, a map from certificate-issuer name
 * to revoked serial numbers, so revocation checks begin with a set lookup. The constructor rejects
 * CRLs lacking an authority key identifier, a CRL number, thisUpdate or nextUpdate. For indirect
 * CRLs it follows certificateIssuer entry extensions to file each serial under its CA. isRevoked
 * confirms a hit against the JCA form of the CRL and applies reason and date rules. Callers record
 * a verified flag and the issuer's certificate path; isRelatedCert needs that path set first, and
 * compareTo orders newest CRLs first.
 */
package com.huawei.support.icscbb.verify.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CRLReason;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.cert.X509CRLHolder;

public class CrlWrapper implements Comparable<CrlWrapper> {

    private final CrlIssuer crlIssuer;
    private final X509CRLHolder crl;
    private final boolean isIndirect;
    private final Date thisUpdate;
    private final Date nextUpdate;
    private final BigInteger crlNumber;
    /**
     * Keyed by the issuer name of the revoked certificates. A direct CRL has exactly one key, its
     * own issuer, even with no entries, and serials are stored as unsigned positive values.
     */
    private final Map<X500Name, Set<BigInteger>> revokedMap = new HashMap<>();
    /**
     * Null until a caller records a result. This field and issuerCertPath feed equals and
     * hashCode, so both of those change after the setters run.
     */
    private Boolean verified;
    private CertPath issuerCertPath;


    public CrlWrapper(X509CRLHolder crl) throws CmsValidationException {
        CommonUtil.requireNonNull(crl, "crl");
        this.crl = crl;
        thisUpdate = crl.getThisUpdate();
        nextUpdate = crl.getNextUpdate();

        // aki
        Extension extn = getNonNullExtension(crl, Extension.authorityKeyIdentifier);
        // getKeyIdentifier is null when the extension carries only issuer name and serial, and
        // that case is rejected below along with missing dates.
        byte[] aki = AuthorityKeyIdentifier.getInstance(extn.getParsedValue()).getKeyIdentifier();
        if (thisUpdate == null || nextUpdate == null || aki == null) {
            throw new CmsValidationException(CmscbbErr.PKI_CRL_DECODE);
        }
        crlIssuer = new CrlIssuer(crl.getIssuer(), aki);

        // crlNumber
        extn = getNonNullExtension(crl, Extension.cRLNumber);
        // getPositiveValue reads the CRL number as unsigned.
        crlNumber = ASN1Integer.getInstance(extn.getParsedValue()).getPositiveValue();

        isIndirect = isIndirectCrl(crl);

        TBSCertList tbs = crl.toASN1Structure().getTBSCertList();
        if (isIndirect) {
            // Indirect CRLs may list certificates from several CAs; a direct CRL files every entry
            // under its own issuer.
            filledRevokedMap(tbs);
        } else {
            Set<BigInteger> set = new HashSet<>();
            revokedMap.put(crlIssuer.getIssuer(), set);
            for (TBSCertList.CRLEntry crlEntry : tbs.getRevokedCertificates()) {
                set.add(crlEntry.getUserCertificate().getPositiveValue());
            }
        }

    }

    /**
     * A missing extension gives PKI_CRL_MISSING_EXTN, distinct from the PKI_CRL_DECODE used for a
     * missing date or key identifier.
     */
    private Extension getNonNullExtension(X509CRLHolder crl, ASN1ObjectIdentifier oid)
            throws CmsValidationException {
        Extension extn = crl.getExtension(oid);
        if (extn == null) {
            throw new CmsValidationException(CmscbbErr.PKI_CRL_MISSING_EXTN);
        }
        return extn;
    }

    /**
     * Indirect only when an issuingDistributionPoint extension exists and sets its indirectCRL
     * flag; a CRL without extensions counts as direct.
     */
    private boolean isIndirectCrl(X509CRLHolder crl) {
        Extensions extensions = crl.getExtensions();
        if (extensions == null) {
            return false;
        }
        Extension ext = extensions.getExtension(Extension.issuingDistributionPoint);

        return ext != null && IssuingDistributionPoint.getInstance(ext.getParsedValue()).isIndirectCRL();
    }

    /**
     * Walks entries in order, carrying the current issuer and ignore flag from one entry to the
     * next. Example: entry A without extension goes under the CRL issuer; B naming directory X
     * goes under X; C without extension also goes under X. D naming a URI sets the flag and is
     * skipped, as is every later entry until one names a directory again.
     */
    private void filledRevokedMap(TBSCertList tbs) {

        // The CRL issuer always gets a key, even if every entry names another CA.
        revokedMap.put(crlIssuer.getIssuer(), new HashSet<BigInteger>());

        X500Name ca = crlIssuer.getIssuer();
        boolean ignoreTillNextCa = false;
        for (TBSCertList.CRLEntry revokedCert : tbs.getRevokedCertificates()) {

            // entries without extensions keep the current certificate issuer
            Extensions entryExtensions = revokedCert.getExtensions();
            Extension ext = entryExtensions == null ? null : entryExtensions.getExtension(Extension.certificateIssuer);

            Map<X500Name, Boolean> ignoreTillNextCaMap = getIgnoreTillNextCaMap(ext, ca, ignoreTillNextCa);

            // With one name in the extension the map has one entry. Its name becomes the current
            // issuer, and its flag decides whether this and the following entries are recorded.
            for (Map.Entry<X500Name, Boolean> entry : ignoreTillNextCaMap.entrySet()) {
                ca = entry.getKey();
                ignoreTillNextCa = entry.getValue();
            }

            if (!ignoreTillNextCa) {
                Set<BigInteger> set;
                if (revokedMap.containsKey(ca)) {
                    set = revokedMap.get(ca);
                } else {
                    set = new HashSet<>();
                    revokedMap.put(ca, set);
                }

                set.add(revokedCert.getUserCertificate().getPositiveValue());
            }

        }

    }

    /**
     * Returns the state to carry forward. It is unchanged when the entry has no certificateIssuer,
     * becomes the named CA with recording on for a directory name, and keeps the current CA with
     * recording off for any other name type.
     */
    private Map<X500Name, Boolean> getIgnoreTillNextCaMap(Extension ext, X500Name ca, boolean ignoreTillNextCa) {
        final Map<X500Name, Boolean> res = new HashMap<>(1);
        if (ext == null) {
            res.put(ca, ignoreTillNextCa);
            return res;
        }

        GeneralNames gns = GeneralNames.getInstance(ext.getParsedValue());

        for (GeneralName gn : gns.getNames()) {

            if (gn.getTagNo() != GeneralName.directoryName) {
                res.put(ca, true);
            } else {
                X500Name issuerName = X500Name.getInstance(gn.getName());
                res.put(issuerName, false);
            }

        }

        return res;
    }

    public X509CRLHolder getCrl() {
        return crl;
    }

    public Date getThisUpdate() {
        // Dates are cloned so callers cannot alter the wrapper through them.
        return (Date) thisUpdate.clone();
    }

    public Date getNextUpdate() {
        return (Date) nextUpdate.clone();
    }

    public CrlIssuer getCrlIssuer() {
        return crlIssuer;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public CertPath getIssuerCertPath() {
        return issuerCertPath;
    }

    public void setIssuerCertPath(CertPath issuerCertPath) {
        this.issuerCertPath = issuerCertPath;
    }

    /**
     * True when this CRL has a key for the certificate's issuer name, even if that issuer's set is
     * empty.
     */
    public boolean isCandidateForCert(CertWrapper cert) {
        return revokedMap.containsKey(cert.getIssuer());
    }

    /**
     * The issuer must have a key in revokedMap (see isCandidateForCert). With the serial present,
     * the result is true if the JCA entry is missing, if the reason check applies and fails, or if
     * revocation precedes verificationTime. Example: for a keyCompromise revocation after
     * verificationTime, a leaf outside timestamp mode gives false and a CA gives true.
     */
    public boolean isRevoked(CertWrapper cert, Date verificationTime, boolean timestamp)
            throws GeneralSecurityException {
        boolean res = false;
        if (revokedMap.get(cert.getIssuer()).contains(cert.getSerialNumber())) {
            // whether the crl contains target cert
            Optional<X509CRLEntry> optional = getCrlEntry(CommonUtil.coverte(cert.getCert()));

            X509CRLEntry crlEntry = optional.orElse(null);

            if (crlEntry == null) {
                return true; // for indirect crl
            }

            if (needToCheckRevokeReason(timestamp, cert.isCA())) {
                CRLReason reason = crlEntry.getRevocationReason();
                if (CommonUtil.checkRevokeReason(reason) != CmscbbErr.OK) {
                    return true;
                }
            }

            // before is strict, so a revocation exactly at verificationTime leaves the certificate
            // unrevoked.
            if (crlEntry.getRevocationDate().before(verificationTime)) {
                return true;
            }
        }

        return res;
    }

    private boolean needToCheckRevokeReason(boolean timestamp, boolean isCA) {
        return timestamp || isCA;
    }

    /**
     * Converts the holder to a JCA CRL on every call and matches entries by serial number only.
     */
    private Optional<X509CRLEntry> getCrlEntry(X509Certificate cert)
            throws GeneralSecurityException {

        X509CRL x509Crl = CommonUtil.coverte(crl);
        for (X509CRLEntry entry : x509Crl.getRevokedCertificates()) {
            if (entry.getSerialNumber().equals(cert.getSerialNumber())) {
                return Optional.of(entry);
            }
        }

        return Optional.empty();
    }

    /**
     * Reversed comparison: an ascending sort puts the latest thisUpdate first, and for equal
     * thisUpdate the larger CRL number first.
     */
    @Override
    public int compareTo(CrlWrapper other) {
        int compare = other.thisUpdate.compareTo(thisUpdate);
        if (compare == 0) {
            if (crlNumber != null && other.crlNumber != null) {
                compare = other.crlNumber.compareTo(crlNumber);
            }
        }
        return compare;
    }

    /**
     * False before setIssuerCertPath is called, or when this CRL has no key for the target's
     * issuer. Otherwise true when the CRL issuer path's target, or that path's issuer of target,
     * equals the target's issuer certificate.
     */
    public boolean isRelatedCert(CertPath certpath) {

        if (issuerCertPath == null) {
            return false;
        }

        boolean canProvide;
        CertWrapper cert = certpath.getTarget();
        X500Name certIssuer = cert.getIssuer();

        Set<BigInteger> set = revokedMap.get(certIssuer);
        if (set == null) {
            return false;
        }

        CertWrapper issuerOfTarget = certpath.getIssuerOfTarget();
        canProvide = issuerCertPath.getTarget().equals(issuerOfTarget);
        if (!canProvide) {
            canProvide = issuerCertPath.getIssuerOfTarget().equals(issuerOfTarget);
        }

        return canProvide;
    }


    /**
     * Compares every field, including the mutable verification state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CrlWrapper that = (CrlWrapper) o;

        boolean resone = isIndirect == that.isIndirect && Objects.equals(crlIssuer, that.crlIssuer)
                && Objects.equals(crl, that.crl);

        boolean restwo = Objects.equals(thisUpdate, that.thisUpdate)
                && Objects.equals(nextUpdate, that.nextUpdate)
                && Objects.equals(crlNumber, that.crlNumber);

        boolean resthree = Objects.equals(revokedMap, that.revokedMap)
                && Objects.equals(verified, that.verified)
                && Objects.equals(issuerCertPath, that.issuerCertPath);

        return resone && restwo && resthree;
    }

    @Override
    public int hashCode() {
        return Objects.hash(crlIssuer, crl, isIndirect, thisUpdate, nextUpdate, crlNumber, revokedMap,
                verified, issuerCertPath);
    }

    /**
     * Pairs the CRL issuer name with its authority key identifier; the constructor is private, so
     * only CrlWrapper creates instances.
     */
    public static class CrlIssuer {
        private final X500Name issuer;
        private final byte[] aki;

        private CrlIssuer(X500Name issuer, byte[] aki) {
            this.issuer = issuer;
            this.aki = aki;
        }

        public X500Name getIssuer() {
            return issuer;
        }

        public byte[] getAki() {
            // Returns a copy so callers cannot alter the stored identifier.
            return aki.clone();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CrlIssuer)) {
                return false;
            }

            CrlIssuer crlIssuerObj = (CrlIssuer) obj;
            return issuer.equals(crlIssuerObj.getIssuer()) && Arrays.equals(aki, crlIssuerObj.getAki());
        }

        @Override
        public int hashCode() {
            // Matches equals: the issuer name and the contents of the key identifier both feed the
            // hash.
            return issuer.hashCode() + 7 * Arrays.hashCode(aki);
        }
    }
}
