/*
 * Records business operation outcomes and forwards general logging calls. Operation calls take one
 * of two forms. Some take a module, type and description, which the string commonLog checks and
 * writes as one info line tagged with the caller's method and line from the call stack. Others
 * take a varargs array that LogUtils turns into an OperationLog and a Throwable; that record is
 * written through commonLog and getMessage and then stored through addOperationLog. The many
 * errorLog, warnLog, infoLog and debugLog overloads pass straight to LoggerUtils, unwrapping a
 * CommonLogger with getLogger() first.
 */
package com.huawei.support.icscbb.log.web.impl;

import com.huawei.support.basicconfigservice.helper.SysconfigSpringContextHelper;
import com.huawei.support.cbb.util.security.LoggerUtils;
import com.huawei.support.icscbb.log.common.constant.OperationLogConstants;
import com.huawei.support.icscbb.log.common.constant.SecurityLogConstants;
import com.huawei.support.icscbb.log.common.service.OperationLogUtils;
import com.huawei.support.icscbb.log.common.util.LogUtils;
import com.huawei.support.icscbb.log.common.util.MethodStackUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.realtimedataservice.model.OperationLog;
import com.huawei.support.realtimedataservice.service.OperationLogService;
import com.huawei.tools.commonlib.exception.ServiceException;

import java.text.MessageFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationLogUtilsImpl implements OperationLogUtils {
    /**
     * Receives every operation line and this class's own error messages; the pass-through methods
     * write to the logger the caller supplies instead.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OperationLogUtilsImpl.class);

    /**
     * A fourth argument whose static type is Throwable or String, or no fourth argument at all,
     * selects one of the fixed overloads before the varargs one is considered. So the Object...
     * form only receives other shapes, such as several extra values.
     */
    @Override
    public void failOperationLog(String module, String operationType, String description, Throwable throwable) {
        commonLog(module, operationType, OperationLogConstants.FAIL, description, throwable);
    }

    @Override
    public void failOperationLog(String module, String operationType, String description, String detailErrorMsg) {
        // description is the MessageFormat pattern and detailErrorMsg fills {0}: "delete {0}
        // failed" with "user1" gives "delete user1 failed". A single apostrophe starts a quoted
        // section, so in "can't {0}" the {0} is not replaced. A malformed brace throws
        // IllegalArgumentException before anything is logged.
        commonLog(module, operationType, OperationLogConstants.FAIL,
            MessageFormat.format(description, detailErrorMsg), null);
    }

    public void failOperationLog(String module, String operationType, String description) {
        commonLog(module, operationType, OperationLogConstants.FAIL, description, null);
    }

    @Override
    public void failOperationLog(String module, String operationType, String description, Object... objects) {
        // A null array is rejected with an error line, and nothing is logged as an operation or
        // stored; the success variant instead falls back to a plain success line.
        if (objects == null) {
            LoggerUtils.errorLog(LOGGER, "objects is empty");
            return;
        }
        // LogUtils picks the record and any Throwable out of the array. The record is written to
        // the log first, then handed to addOperationLog for storage.
        OperationLog operationLog = LogUtils.getOperationLog(objects);
        Throwable throwable = LogUtils.getThrowable(objects);
        commonLog(throwable, operationType, operationLog);
        addOperationLog(operationLog);
    }

    @Override
    public void successOperationLog(String module, String operationType, String description, Throwable throwable) {
        commonLog(module, operationType, OperationLogConstants.SUCCESS, description, throwable);
    }

    @Override
    public void successOperationLog(String module, String operationType, String description, String detailMsg) {
        // Same pattern rule as the fail variant: description is the pattern and detailMsg replaces
        // {0}.
        commonLog(module, operationType, OperationLogConstants.SUCCESS,
            MessageFormat.format(description, detailMsg), null);
    }

    public void successOperationLog(String module, String operationType, String description) {
        commonLog(module, operationType, OperationLogConstants.SUCCESS, description, null);
    }

    @Override
    public void successOperationLog(String module, String operationType, String description, Object... objects) {
        if (objects == null) {
            // Unlike the fail variant, a null array still yields a success line built from module
            // and description, which must then be non-blank or only the illegal-parameter error
            // appears.
            commonLog(module, operationType, OperationLogConstants.SUCCESS, description, null);
            return;
        }
        OperationLog operationLog = LogUtils.getOperationLog(objects);
        Throwable throwable = LogUtils.getThrowable(objects);
        commonLog(throwable, operationType, operationLog);
        addOperationLog(operationLog);
    }

    @Override
    public void errorLog(Logger logger, String message, Throwable throwable) {
        LoggerUtils.errorLog(logger, message, throwable);
    }

    @Override
    public void errorLog(Logger logger, String message) {
        // The cast selects the Throwable overload. A bare null would fit both Throwable and the
        // Object[] of the varargs overload, and the call would not compile because it is
        // ambiguous.
        this.errorLog(logger, message, (Throwable) null);
    }

    @Override
    public void errorLog(Logger logger, String msg, Object... objects) {
        LoggerUtils.errorLog(logger, msg, objects);
    }

    @Override
    public void errorLog(Logger logger, String msg, Throwable throwable, Object... objects) {
        LoggerUtils.errorLog(logger, msg, throwable, objects);
    }

    @Override
    public void warnLog(Logger logger, String message, Throwable throwable) {
        LoggerUtils.warnLog(logger, message, throwable);
    }

    @Override
    public void warnLog(Logger logger, String message) {
        // Same cast reason: it picks the LoggerUtils overload taking a Throwable rather than the
        // varargs one, which also exists (see the Object... pass-throughs).
        LoggerUtils.warnLog(logger, message, (Throwable) null);
    }

    @Override
    public void warnLog(Logger logger, String msg, Object... objects) {
        LoggerUtils.warnLog(logger, msg, objects);
    }

    @Override
    public void warnLog(Logger logger, String msg, Throwable throwable, Object... objects) {
        LoggerUtils.warnLog(logger, msg, throwable, objects);
    }

    @Override
    public void infoLog(Logger logger, String message, Throwable throwable) {
        LoggerUtils.infoLog(logger, message, throwable);
    }

    @Override
    public void infoLog(Logger logger, String message) {
        LoggerUtils.infoLog(logger, message, (Throwable) null);
    }

    @Override
    public void infoLog(Logger logger, String msg, Object... objects) {
        LoggerUtils.infoLog(logger, msg, objects);
    }

    @Override
    public void infoLog(Logger logger, String msg, Throwable throwable, Object... objects) {
        LoggerUtils.infoLog(logger, msg, throwable, objects);
    }

    @Override
    public void debugLog(Logger logger, String message, Throwable throwable) {
        LoggerUtils.debugLog(logger, message, throwable);
    }

    @Override
    public void debugLog(Logger logger, String message) {
        LoggerUtils.debugLog(logger, message, (Throwable) null);
    }

    @Override
    public void debugLog(Logger logger, String msg, Object... objects) {
        LoggerUtils.debugLog(logger, msg, objects);
    }

    @Override
    public void debugLog(Logger logger, String msg, Throwable throwable, Object... objects) {
        LoggerUtils.debugLog(logger, msg, throwable, objects);
    }

    @Override
    public void errorLog(CommonLogger commonLogger, String message, Throwable throwable) {
        // A null commonLogger throws NullPointerException from getLogger() before LoggerUtils is
        // reached; this holds for every CommonLogger overload below.
        LoggerUtils.errorLog(commonLogger.getLogger(), message, throwable);
    }

    @Override
    public void errorLog(CommonLogger commonLogger, String message) {
        LoggerUtils.errorLog(commonLogger.getLogger(), message, (Throwable) null);
    }

    @Override
    public void errorLog(CommonLogger commonLogger, String message, Object... objects) {
        LoggerUtils.errorLog(commonLogger.getLogger(), message, objects);
    }

    @Override
    public void errorLog(CommonLogger commonLogger, String message, Throwable throwable, Object... objects) {
        LoggerUtils.errorLog(commonLogger.getLogger(), message, throwable, objects);
    }

    @Override
    public void warnLog(CommonLogger commonLogger, String message, Throwable throwable) {
        LoggerUtils.warnLog(commonLogger.getLogger(), message, throwable);
    }

    @Override
    public void warnLog(CommonLogger commonLogger, String message) {
        LoggerUtils.warnLog(commonLogger.getLogger(), message, (Throwable) null);
    }

    @Override
    public void warnLog(CommonLogger commonLogger, String message, Object... objects) {
        LoggerUtils.warnLog(commonLogger.getLogger(), message, objects);
    }

    @Override
    public void warnLog(CommonLogger commonLogger, String message, Throwable throwable, Object... objects) {
        LoggerUtils.warnLog(commonLogger.getLogger(), message, throwable, objects);
    }

    @Override
    public void infoLog(CommonLogger commonLogger, String message, Throwable throwable) {
        LoggerUtils.infoLog(commonLogger.getLogger(), message, throwable);
    }

    @Override
    public void infoLog(CommonLogger commonLogger, String message) {
        LoggerUtils.infoLog(commonLogger.getLogger(), message, (Throwable) null);
    }

    @Override
    public void infoLog(CommonLogger commonLogger, String message, Object... objects) {
        LoggerUtils.infoLog(commonLogger.getLogger(), message, objects);
    }

    @Override
    public void infoLog(CommonLogger commonLogger, String message, Throwable throwable, Object... objects) {
        LoggerUtils.infoLog(commonLogger.getLogger(), message, throwable, objects);
    }

    @Override
    public void debugLog(CommonLogger commonLogger, String message, Throwable throwable) {
        LoggerUtils.debugLog(commonLogger.getLogger(), message, throwable);
    }

    @Override
    public void debugLog(CommonLogger commonLogger, String message) {
        LoggerUtils.debugLog(commonLogger.getLogger(), message, (Throwable) null);
    }

    @Override
    public void debugLog(CommonLogger commonLogger, String message, Object... objects) {
        LoggerUtils.debugLog(commonLogger.getLogger(), message, objects);
    }

    @Override
    public void debugLog(CommonLogger commonLogger, String message, Throwable throwable, Object... objects) {
        LoggerUtils.debugLog(commonLogger.getLogger(), message, throwable, objects);
    }

    /**
     * Each public module/description entry point calls this method directly. That keeps the fixed
     * stack depth below pointing at the same frame from all of them; routing a call through an
     * extra helper would shift the reported method.
     */
    private void commonLog(String module, String operationType, String result, String description,
        Throwable throwable) {
        // Blank covers null, empty and whitespace-only. operationType is not checked, and a null
        // one is printed as "null" by MessageFormat.
        if (StringUtils.isAnyBlank(module, description)) {
            LoggerUtils.errorLog(LOGGER, SecurityLogConstants.ILLEGAL_PARAMETER);
            return;
        }

        // stack frame depth of the method reported in the log
        String methodName = MethodStackUtils.getAnyClassMethodName(4);
        // Both lookups use the same depth, so the method name and line number describe one frame.
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(4);

        // lineNumber is passed as a string so MessageFormat prints it without the default
        // locale's grouping, the same way getMessage prints it.
        String message =
            MessageFormat.format(
                "[Operation log][line:{0}] [OperationType:{1}] [{2}] module: {3} methodName: {4} description: {5}",
                String.valueOf(lineNumber), operationType, result, module, methodName, description);
        // Both SUCCESS and FAIL are written at info level; result only changes the bracketed tag,
        // e.g. "[Operation log][line:57] [OperationType:delete] [<result>] module: user ...".
        LoggerUtils.infoLog(LOGGER, message, throwable);
    }

    private void commonLog(Throwable throwable, String operationType, OperationLog operationLog) {
        // A record that LogUtils could not build arrives as null and yields only an error line.
        // The varargs callers still go on to addOperationLog afterwards.
        if (operationLog == null) {
            LoggerUtils.errorLog(LOGGER, SecurityLogConstants.ILLEGAL_PARAMETER);
            return;
        }
        LoggerUtils.infoLog(LOGGER, getMessage(operationType, operationLog), throwable);
    }

    private String getMessage(String operationType, OperationLog operationLog) {
        // Fields are read as-is; a null one prints as "null" through %s.
        String clientIp = operationLog.getClientIp();
        String moduleId = operationLog.getModuleId();
        String moduleType = operationLog.getModuleType();
        String operation = operationLog.getOperation();
        String operationParam = operationLog.getOperationParam();
        String oldParam = operationLog.getOldParam();
        String operationTime = operationLog.getOperationTime();
        String operator = operationLog.getOperator();

        // This call sits one frame deeper than the one in the string commonLog (caller, public
        // method, commonLog, getMessage), so it uses depth 5. Wrapping or moving it changes which
        // frame is reported.
        String methodName = MethodStackUtils.getAnyClassMethodName(5);
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(5);

        String messagePattern = "[Operation log][%s %s %s][IP:%s,moduleType:%s,moduleId:%s,operationType:%s,"
            + "operationParam:%s,oldParam:%s,methodName:%s,lineNumber:%s]";
        // Every field goes through %s, so lineNumber 1234 prints as "1234". With time "t",
        // operator "op" and operation "del", the line starts "[Operation log][t op del][IP:".
        return String.format(Locale.ROOT, messagePattern, operationTime, operator, operation, clientIp, moduleType,
            moduleId, operationType, operationParam, oldParam, methodName, lineNumber);
    }

    /**
     * Returns true only when the service reports the record added. A missing bean, a false result
     * or a ServiceException all give false.
     */
    private Boolean addOperationLog(OperationLog operationLog) {
        Boolean isAdd = false;
        // The service is looked up from the Spring context on every call rather than held in a
        // field. A bean absent at that moment is only reported as an error, and the record is not
        // stored.
        OperationLogService operationLogService = SysconfigSpringContextHelper.getBean(OperationLogService.class);
        if (operationLogService == null) {
            LoggerUtils.errorLog(LOGGER, "operationLogService of bean is empty");
            return isAdd;
        }
        try {
            // Written fully qualified because the simple name OperationLogUtils already means the
            // interface this class implements. This handler call runs before addLog. A
            // ServiceException thrown anywhere in the try block skips the success/failed message
            // and leaves isAdd false.
            com.huawei.support.realtimedataservice.handler.OperationLogUtils.addOperationLog(operationLog);
            isAdd = operationLogService.addLog(operationLog);
            if (isAdd) {
                LoggerUtils.infoLog(LOGGER, "add operationLog success.");
            } else {
                LoggerUtils.infoLog(LOGGER, "add operationLog failed.");
            }
        } catch (ServiceException e) {
            LoggerUtils.errorLog(LOGGER, "operationLogService addLog exception", e);
        }
        return isAdd;
    }
}
