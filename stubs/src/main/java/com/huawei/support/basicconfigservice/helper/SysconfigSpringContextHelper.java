// Stand-in for the web-server configuration service's Spring context holder: that service's beans
// (UserService, OperationLogService) have no implementation in this program, so getBean gives null.
package com.huawei.support.basicconfigservice.helper;

public final class SysconfigSpringContextHelper {
    private SysconfigSpringContextHelper() {
    }

    public static <T> T getBean(Class<T> clazz) {
        return null;
    }
}
