package com.huawei.support.icscbb.verify.util;

/**
 * CMS-CB-B error code enumeration. Most of codes start with PKI_.
 *
 */
public enum CmscbbErr {
    /** Operation successful. */
    OK(0x00000000, "OK"),

    /** Unknown system error. */
    SYS_UNKNOWN(0x88000000, "SYS_UNKNOWN"),

    /** File read error. */
    SYS_FILE_READ(0x88000102, "SYS_FILE_READ"),

    /** Unknown context internal error. */
    CONTEXT_UNKNOWN(0x88100000, "CONTEXT_UNKNOWN"),

    /** Invalid context parameter. */
    CONTEXT_INVALID_PARAM(0x88100001, "CONTEXT_INVALID_PARAM"),

    /** Unknown PKI error. */
    PKI_UNKNOWN(0x88200000, "PKI_UNKNOWN"),

    /** Some certificate in the chain is revoked. */
    PKI_CERT_REVOKED(0x88200002, "PKI_CERT_REVOKED"),

    /** Invalid issuer field of a certificate in the chain. */
    PKI_CERT_INVALID_ISSUER(0x88200005, "PKI_CERT_INVALID_ISSUER"),

    /** CA certificate does not have the KeyCertSign bit set. */
    PKI_CERT_UNMATCHED_PURPOSE(0x88200007, "PKI_CERT_UNMATCHED_PURPOSE"),

    /** Error decoding a certificate. */
    PKI_CERT_DECODE(0x88200008, "PKI_CERT_DECODE"),

    /** Certificate verification failed. */
    PKI_CERT_VERIFY_FAILED(0x88200009, "PKI_CERT_VERIFY_FAILED"),

    /** Old version certificate. */
    PKI_CERT_OLD_VERSION(0x88200010, "PKI_CERT_OLD_VERSION"),

    /** Missing complete CRL list to judge whether the certificate is revoked or not. */
    PKI_CERT_NO_CRL(0x88200012, "PKI_CERT_NO_CRL"),

    /** Certificate not valid yet. */
    PKI_CERT_DATETIME_NO_VALID_YET(0x88200013, "PKI_CERT_DATETIME_NO_VALID_YET"),

    /** Certificate has expired. */
    PKI_CERT_DATETIME_EXPIRED(0x88200014, "PKI_CERT_DATETIME_EXPIRED"),

    /** Certificate hash algorithm not used by this context. */
    PKI_CERT_HASH_ALGO(0x88200015, "PKI_CERT_HASH_ALGO"),

    /** Certificate signature algorithm not used by this context. */
    PKI_CERT_SIG_ALGO(0x88200016, "PKI_CERT_SIG_ALGO"),

    /** Required certificate key usage missing. */
    PKI_CERT_KEYUSAGE(0x88200017, "PKI_CERT_KEYUSAGE"),

    /** Certificate for other purpose. */
    PKI_CERT_EXTENDKEYUSAGE(0x88200018, "PKI_CERT_EXTENDKEYUSAGE"),

    /** Specified certificate not found. */
    PKI_CERT_NOT_FIND(0x88200019, "PKI_CERT_NOT_FIND"),

    /** Critical extension not known. */
    PKI_CERT_UNKNOWN_CRITICAL_EXTNS(0x88200020, "PKI_CERT_UNKNOWN_CRITICAL_EXTNS"),

    /** At least one invalid certificate extension. */
    PKI_CERT_INVALID_EXTN(0x88200021, "PKI_CERT_INVALID_EXTN"),

    /** Error decoding a CRL. */
    PKI_CRL_DECODE(0x88200102, "PKI_CRL_DECODE"),

    /** Invalid CRL issuer. */
    PKI_CRL_INVALID_ISSUER(0x88200104, "PKI_CRL_INVALID_ISSUER"),

    /** Invalid CRL. */
    PKI_CRL_INVALID(0x88200106, "PKI_CRL_INVALID"),

    /** Too many CRLs. */
    PKI_CRL_TOO_MUCH(0x88200108, "PKI_CRL_TOO_MUCH"),

    /** CRL missing a required extension. */
    PKI_CRL_MISSING_EXTN(0x88200111, "PKI_CRL_MISSING_EXTN"),

    /** CRL signer unmatched KeyCRLSign bit. */
    PKI_CRL_SIGNER_NO_USAGE_CRLSIGN(0x88200112, "PKI_CRL_SIGNER_NO_USAGE_CRLSIGN"),

    /** Signing must have certificates or CRLs. */
    PKI_CMS_MISSING_KEY_ATTR(0x88200302, "PKI_CMS_MISSING_KEY_ATTR"),

    /** No signer in signing. */
    PKI_CMS_NO_SIGNER_INFO(0x88200308, "PKI_CMS_NO_SIGNER_INFO"),

    /** Failed to verify a signer certificate. */
    PKI_CMS_VERIFY_FAILED(0x88200309, "PKI_CMS_VERIFY_FAILED"),

    /** Error decoding a CMS message. */
    PKI_CMS_DECODE(0x88200312, "PKI_CMS_DECODE"),

    /** Verify 2 times and certid mismatch. */
    PKI_CMS_ATTR_INVALID(0x88200331, "PKI_CMS_ATTR_INVALID"),

    /** Verify signature exceed maximum number. */
    PKI_CMS_INVALID_NUM_SIGNER_INFO(0x88200332, "PKI_CMS_INVALID_NUM_SIGNER_INFO"),

    /** Verify content failed, calculated digest mismatch. */
    PKI_CMS_CONTENT_VERIFY(0x88200333, "PKI_CMS_CONTENT_VERIFY"),

    /** No signer certificate(s). */
    PKI_CMS_NO_SIGNER_CERT(0x88200334, "PKI_CMS_NO_SIGNER_CERT"),

    /** Invalid signer certificate signature algorithm(s). */
    PKI_CMS_SIGALGO_UNPERMITTED(0x88200335, "PKI_CMS_SIGALGO_UNPERMITTED"),

    /** Cms certid and certificate is not match. */
    PKI_CMS_CERTID_CERT_UNMATCH(0x88200336, "PKI_CMS_CERTID_CERT_UNMATCH"),


     /* Error of verify tstinfo. */
    PKI_TST_INFO_VERIFY(0x88200402, "PKI_TST_INFO_VERIFY"),

    /** Tst verify content failed, the message digest in tst mismatch checked value. */
    PKI_TST_CONTENT_VERIFY(0x88200403, "PKI_TST_CONTENT_VERIFY"),

    /** Decode error when parsing tst. */
    PKI_TST_DECODE(0x88200404, "PKI_TST_DECODE"),

    /** Singning must have certificates or CRLs. */
    PKI_TST_MISSING_KEY_ATTR(0x88200430, "PKI_TST_MISSING_KEY_ATTR"),

    /** Verify is called 2 times and certId in last time mismatches. */
    PKI_TST_ATTR_INVALID(0x88200431, "PKI_TST_ATTR_INVALID"),

    /** Verify signature exceeds maximum number. */
    PKI_TST_INVALID_NUM_SIGNER_INFO(0x88200432, "PKI_TST_INVALID_NUM_SIGNER_INFO"),

    /** No signer certificate. */
    PKI_TST_NO_SIGNER_CERT(0x88200434, "PKI_TST_NO_SIGNER_CERT"),

    /** Invalid signer certificate signature algorithm. */
    PKI_TST_SIGALGO_UNPERMITTED(0x88200435, "PKI_TST_SIGALGO_UNPERMITTED"),

    /** Certificate mismatch in tst sign content. */
    PKI_TST_CERTID_CERT_UNMATCH(0x88200436, "PKI_TST_CERTID_CERT_UNMATCH"),

    /**
     * Message digest mismatch in cms sign content when verifying tst sign
     * content.
     */
    PKI_TST_CMSSIGNATURE_TS_UNMATCH(0x88200437, "PKI_TST_CMSSIGNATURE_TS_UNMATCH"),

    /** Verify content failed. */
    PKI_TST_VERIFY_FAILED(0x88200438, "PKI_TST_VERIFY_FAILED"),

    /** Not contain signer info for tst. */
    PKI_TST_NO_SIGNER_INFO(0x88200439, "PKI_TST_NO_SIGNER_INFO"),

    /** internal asn1 error. */
    ASN1_UNKNOWN(0x88300000, "ASN1_UNKNOWN");


    /**
     * Literals above 0x7FFFFFFF wrap to negative ints, so 0x88200008 is stored as -2011168760. Do
     * not rely on the sign of a code. Each group named by its prefix shares the leading digits:
     * 8800 for SYS_, 8810 for CONTEXT_, 8820 for PKI_, 8830 for ASN1_.
     */
    private final int code;
    /**
     * Each name repeats its constant's identifier, and toString uses this field rather than
     * name().
     */
    private final String name;

    private CmscbbErr(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // toHexString prints the unsigned value without zero padding: 0x88200008 gives
        // PKI_CERT_DECODE(88200008), while OK gives OK(0).
        String hexCode = Integer.toHexString(code);
        return name + "(" + hexCode + ")";
    }

}
