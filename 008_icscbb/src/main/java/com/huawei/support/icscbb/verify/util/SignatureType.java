/*
 * Enumerates two signature kinds: integrity and release.
 */
package com.huawei.support.icscbb.verify.util;

public enum SignatureType {
    INTEGRITY_SIGNATURE, RELEASE_SIGNATURE
}
