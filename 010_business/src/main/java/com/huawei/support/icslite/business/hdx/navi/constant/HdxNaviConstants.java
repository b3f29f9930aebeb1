/*
 * Defines four string status codes, "0" to "3", named success, creating, failed and error.
 */
package com.huawei.support.icslite.business.hdx.navi.constant;

/**
 * HdxNaviConstants
 *
 */
public interface HdxNaviConstants {
    String STATUS_SUCCESS = "0";

    String STATUS_CREATING = "1";

    String STATUS_FAILED = "2";

    String STATUS_ERROR = "3";
}
