package com.huawei.support.icscbb.log.common.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Get Calling Method Stack Utils class. e.g. If a->b->c, in c you get a.b
 */
public class MethodStackUtils {
    private static final Logger LOG = LoggerFactory.getLogger(MethodStackUtils.class);

    private MethodStackUtils() {
    }

    /**
     * Depths index Thread.getStackTrace(). Its lowest entries are usually getStackTrace and these
     * helpers themselves, so each wrapper call in between shifts the target frame by one.
     */
    private static final int GRAND_FATHER_METHOD_DEEP = 3;
    private static final int CURRENT_METHOD_DEEP = 3;
    /**
     * Returned on an invalid depth. StackTraceElement.getLineNumber can also return negatives when
     * the line is unknown.
     */
    private static final int CURRENT_ERROR_DEEP = -1;

    /**
     * Get your grandpa method name in current thread for backward compatibility
     *
     * @return getInvokeMethodName
     */
    public static String getInvokeMethodName() {
        return getAnyClassMethodName(GRAND_FATHER_METHOD_DEEP);
    }

    /**
     * Get current method name in current thread
     *
     * @return getCurrentMethodName
     */
    public static String getCurrentMethodName() {
        return getAnyClassMethodName(CURRENT_METHOD_DEEP);
    }

    /**
     * get any class method name
     *
     * @param deep Your method level deep
     * @return "className#methodName"
     */
    public static String getAnyClassMethodName(final int deep) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // An out-of-range depth is logged and yields "" instead of throwing.
        if (deep < 0 || deep >= stackTrace.length) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal deep number");
            return "";
        } else if (ArrayUtils.isEmpty(stackTrace)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Empty stackTrace or stack trace too shallow");
            return "";
        }
        return stackTrace[deep].getClassName() + "#" + stackTrace[deep].getMethodName();
    }

    /**
     * get current line number
     *
     * @param deep current deep number
     * @return lineNumber
     */
    public static int getAnyMethodLineNumber(final int deep) {
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        // An out-of-range depth is logged and yields -1 instead of throwing.
        if (deep < 0 || deep >= stackTraces.length) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Illegal deep number");
            return CURRENT_ERROR_DEEP;
        } else if (ArrayUtils.isEmpty(stackTraces)) {
            CodeCCUtils.INSTANCE.errorLog(LOG, "Empty stackTrace or stack trace too shallow");
            return CURRENT_ERROR_DEEP;
        }
        return stackTraces[deep].getLineNumber();
    }
}
