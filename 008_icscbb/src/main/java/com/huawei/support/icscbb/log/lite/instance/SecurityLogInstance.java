/*
 * Returns a single SecurityLogUtilsImpl, created when getInstance first initializes the nested
 * holder class. Class initialization rules keep it to one instance across threads.
 */
package com.huawei.support.icscbb.log.lite.instance;

import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.huawei.support.icscbb.log.lite.impl.SecurityLogUtilsImpl;

/**
 * SecurityLogInstance
 */
public class SecurityLogInstance {
    private SecurityLogInstance() {
    }

    private static class SecurityLogInstanceHolder {
        private static final SecurityLogUtils INSTANCE = new SecurityLogUtilsImpl();
    }

    public static SecurityLogUtils getInstance() {
        return SecurityLogInstanceHolder.INSTANCE;
    }
}
