// Stand-in for the web-server entitlement service's role record.
package com.huawei.support.entitlementservice.model;

public class Role {
    private String roleType;

    private String systemType;

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}
