/*
 * Tracks one user's login in two volatile fields. The state is derived from the timestamp rather
 * than stored: set records the user and the current time, and reset clears both.
 */
package com.huawei.support.icslite.business.common.dto;

import java.util.HashMap;
import java.util.Map;

import lombok.NoArgsConstructor;

/**
 * 用户登录信息存储
 */
@NoArgsConstructor
public class LoginInfo {
    /**
     * 登录状态枚举
     */
    public enum LoginState {
        // 登录状态
        LOGGED_IN, LOGGED_OUT;
    }

    private volatile long authorizationTimestamp = 0;

    private volatile String userId = "";

    public LoginState getLoginState() {
        // A zero timestamp means logged out; any call to set makes it nonzero under a normal
        // clock.
        return this.authorizationTimestamp == 0 ? LoginState.LOGGED_OUT : LoginState.LOGGED_IN;
    }

    /**
     * Builds a new map on each call, with "status" holding true when logged in and "userId"
     * holding the current id.
     */
    public Map<String, Object> getLoginInfo() {
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("status", getLoginState() == LoginState.LOGGED_IN);
        statusMap.put("userId", this.userId);
        return statusMap;
    }

    public void reset() {
        this.authorizationTimestamp = 0;
        this.userId = "";
    }

    public void set(String userId) {
        this.authorizationTimestamp = System.currentTimeMillis();
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
