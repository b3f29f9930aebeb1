// Stand-in for the web-server entitlement service's user record.
package com.huawei.support.entitlementservice.model;

import java.util.List;

public class User {
    private String userId;

    private String sysUserId;

    private List<Role> allRoles;

    private List<Group> groups;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSysUserId() {
        return sysUserId;
    }

    public List<Role> getAllRoles() {
        return allRoles;
    }

    public void setAllRoles(List<Role> allRoles) {
        this.allRoles = allRoles;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
}
