package com.huawei.support.icscbb.log.common.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 方法调用关系工具类
 *
 */
public class MethodStackUtils {
    private static final Logger LOG = LoggerFactory.getLogger(MethodStackUtils.class);

    /**
     * Depths count from the top of the current thread's stack, where getStackTrace and this
     * class's own frames come first. Each added wrapper call shifts the result by one frame.
     */
    private static final int GRAND_FATHER_METHOD_DEEP = 3;

    private static final int CURRENT_METHOD_DEEP = 3;

    private static final int CURRENT_ERROR_DEEP = -1;

    private MethodStackUtils() {}

    /**
     * Returns the class and method name of the caller of the current method in the method stack
     *
     * @return calling method name
     */
    public static String getInvokeMethodName() {
        return getAnyClassMethodName(GRAND_FATHER_METHOD_DEEP);
    }

    /**
     * Returns the method name of the current method in the method stack
     *
     * @return current method name
     */
    public static String getCurrentMethodName() {
        return getAnyClassMethodName(CURRENT_METHOD_DEEP);
    }

    /**
     * 返回当前方法调用栈中的方法名称
     * 
     * @param deep
     *            调用栈深度
     * @return 方法名称
     */
    public static String getAnyClassMethodName(int deep) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // A depth outside the stack is logged and gives "" instead of an
        // ArrayIndexOutOfBoundsException.
        if (deep < 0 || deep >= stackTrace.length) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal deep number");
            return "";
        }
        if (ArrayUtils.isEmpty(stackTrace)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "empty stackTrace or stack trace too shallow");
            return "";
        }
        return stackTrace[deep].getClassName() + "#" + stackTrace[deep].getMethodName();
    }

    /**
     * Returns the line number of the method at the given depth in the method stack
     *
     * @param deep
     *            调用栈深度
     * @return line number, or -1 if the depth is illegal
     */
    public static int getAnyMethodLineNumber(int deep) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // A depth outside the stack is logged and gives -1 instead of an exception.
        if (deep < 0 || deep >= stackTrace.length) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal deep number");
            return CURRENT_ERROR_DEEP;
        }
        if (ArrayUtils.isEmpty(stackTrace)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "empty stackTrace or stack trace too shallow");
            return CURRENT_ERROR_DEEP;
        }
        // StackTraceElement reports a negative line number for frames without line information. A
        // negative result therefore does not always mean a bad depth.
        return stackTrace[deep].getLineNumber();
    }
}
