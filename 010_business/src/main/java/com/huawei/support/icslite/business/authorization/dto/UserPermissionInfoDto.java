/*
 * Holds a user's website permission details; the reminder and expiry flags are booleans, while
 * endTime stays a string.
 */
package com.huawei.support.icslite.business.authorization.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户的website权限信息
 */
@Getter
@Setter
public class UserPermissionInfoDto {
    private String email;
    private boolean shouldRemind;
    private String userType;
    private String userName;
    private String endTime;
    private boolean haveExpired;
    private String commonUserUpgradeUrl;
}
