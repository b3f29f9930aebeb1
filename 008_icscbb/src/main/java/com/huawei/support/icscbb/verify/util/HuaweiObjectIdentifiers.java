/*
 * Builds a tree of constant OIDs under the enterprise arc 1.3.6.1.4.1.2011, where each constant
 * appends one arc to its parent through branch. For example, ID_HW_KP_DATA_SIGNING resolves as
 * 2011, then .201, .1, .3 and .3, giving 1.3.6.1.4.1.2011.201.1.3.3.
 */
package com.huawei.support.icscbb.verify.util;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public final class HuaweiObjectIdentifiers {
    public static final ASN1ObjectIdentifier ID_HUAWEI = new ASN1ObjectIdentifier("1.3.6.1.4.1" + ".2011");
    /**
     * Static fields are initialized in declaration order, so each parent must be declared above
     * the children that branch from it.
     */
    public static final ASN1ObjectIdentifier ID_HW_TRUST_SERVICES = ID_HUAWEI.branch("201");
    public static final ASN1ObjectIdentifier ID_HW_PKIX = ID_HW_TRUST_SERVICES.branch("1");
    public static final ASN1ObjectIdentifier ID_HW_SIGN_SERVICE = ID_HW_PKIX.branch("1");
    public static final ASN1ObjectIdentifier ID_HW_TS_POLICY = ID_HW_SIGN_SERVICE.branch("1");
    public static final ASN1ObjectIdentifier ID_HW_EXT = ID_HW_PKIX.branch("2");
    public static final ASN1ObjectIdentifier ID_HW_EXT_LINKCERT = ID_HW_EXT.branch("1");
    public static final ASN1ObjectIdentifier ID_HW_KP = ID_HW_PKIX.branch("3");
    public static final ASN1ObjectIdentifier ID_HW_KP_RELEASE_SIGNING = ID_HW_KP.branch("1");
    public static final ASN1ObjectIdentifier ID_HW_KP_VOUCHER_SIGNING = ID_HW_KP.branch("2");
    public static final ASN1ObjectIdentifier ID_HW_KP_DATA_SIGNING = ID_HW_KP.branch("3");
    public static final ASN1ObjectIdentifier ID_HW_PKIX_CP = ID_HW_PKIX.branch("4");
    public static final ASN1ObjectIdentifier ID_HW_CP_ID = ID_HW_PKIX_CP.branch("1");
}
