package com.huawei.support.icslite.business.libmanage.constant;

/**
 * Error codes for library load failures, held as strings. Each constant has its own digit.
 */
public interface LibLoadErrorCode {
    /**
     * Library repetition
     */
    String LIB_REPEATS_CODE = "0";

    /**
     * Noncompliant HDX
     */
    String NON_COMPLIANT_HDX_LIB_CODE = "1";

    /**
     * Noncompliant ICS
     */
    String NON_COMPLIANT_ICS_LIB_CODE = "2";

    /**
     * HDX Patch Library Basis Library Not Found
     */
    String NO_BASICS_LIB_FOR_PATCH_HDX_LIB_CODE = "3";

}
