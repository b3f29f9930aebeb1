// Stand-in for the web-server entitlement service's group record (no fields are read by the program).
package com.huawei.support.entitlementservice.model;

public class Group {
}
