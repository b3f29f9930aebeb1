/*
 * Hands out one shared OperationLogUtilsImpl as OperationLogUtils. The holder class builds it on
 * the first getInstance call, and JVM class initialization keeps creation to a single time, even
 * across threads.
 */
package com.huawei.support.icscbb.log.lite.instance;

import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.lite.impl.OperationLogUtilsImpl;

/**
 * OperationLogInstance
 **/
public class OperationLogInstance {
    private OperationLogInstance() {
    }

    private static class OperationLogInstanceHolder {
        private static final OperationLogUtils INSTANCE = new OperationLogUtilsImpl();
    }

    public static OperationLogUtils getInstance() {
        return OperationLogInstanceHolder.INSTANCE;
    }
}
