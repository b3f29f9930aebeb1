/*
 * Lazy-holder singleton for CodeCCUtils. The nested class and its CodeCCUtilsImpl are created only
 * on the first getInstance call, and JVM class initialization makes that happen once.
 */
package com.huawei.support.icscbb.log.lite.instance;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.impl.CodeCCUtilsImpl;

/**
 * CodeCCInstance
 **/
public class CodeCCInstance {
    private CodeCCInstance() {
    }

    private static class CodeCCInstanceHolder {
        private static final CodeCCUtils INSTANCE = new CodeCCUtilsImpl();
    }

    public static CodeCCUtils getInstance() {
        return CodeCCInstanceHolder.INSTANCE;
    }
}
