/*
 * Writes security events to this class's LOGGER at info level and forwards general logging calls
 * to LoggerUtils. securityLog takes one of two forms. One takes a module and description, which
 * the string commonLog checks for blanks and writes with the caller's method and line from the
 * call stack. The other takes a varargs array from which LogUtils extracts a SecurityLogDto and a
 * Throwable, which getMessage formats. Nothing is stored beyond the log line. The errorLog,
 * warnLog, infoLog and debugLog overloads pass straight through, unwrapping a CommonLogger with
 * getLogger() first. commonLog also uses these overloads for its own output.
 */
package com.huawei.support.icscbb.log.web.impl;

import com.huawei.support.cbb.util.security.LoggerUtils;
import com.huawei.support.icscbb.log.common.constant.SecurityLogConstants;
import com.huawei.support.icscbb.log.common.service.SecurityLogUtils;
import com.huawei.support.icscbb.log.common.util.LogUtils;
import com.huawei.support.icscbb.log.common.util.MethodStackUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.web.dto.SecurityLogDto;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityLogUtilsImpl implements SecurityLogUtils {
    /**
     * Receives every security line and the illegal-parameter errors; the pass-through methods use
     * the caller's logger instead.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SecurityLogUtilsImpl.class);

    /**
     * A third argument whose static type is Throwable, or no third argument, selects a fixed
     * overload. Only other shapes, such as a String or several values, reach the Object... form.
     */
    @Override
    public void securityLog(String module, String description, Throwable throwable) {
        commonLog(module, description, throwable);
    }

    @Override
    public void securityLog(String module, String description) {
        commonLog(module, description, null);
    }

    @Override
    public void securityLog(String module, String description, Object... objects) {
        // A null array falls back to the plain module/description line instead of being rejected,
        // so module and description must then be non-blank.
        if (objects == null) {
            commonLog(module, description, null);
            return;
        }
        // LogUtils picks the DTO and any Throwable out of the array. A DTO it cannot supply
        // arrives as null and yields only the illegal-parameter error.
        SecurityLogDto securityLogDto = LogUtils.getSecurityLogDto(objects);
        Throwable throwable = LogUtils.getThrowable(objects);
        commonLog(throwable, securityLogDto);
    }

    @Override
    public void errorLog(Logger logger, String message, Throwable throwable) {
        LoggerUtils.errorLog(logger, message, throwable);
    }

    @Override
    public void errorLog(Logger logger, String message) {
        // The cast picks the LoggerUtils overload taking a Throwable. A bare null would also fit
        // the Object[] of the varargs overload, and the call would be ambiguous.
        LoggerUtils.errorLog(logger, message, (Throwable) null);
    }

    @Override
    public void errorLog(Logger logger, String errorMessage, Object... objects) {
        LoggerUtils.errorLog(logger, errorMessage, objects);
    }

    @Override
    public void errorLog(Logger logger, String errorMessage, Throwable throwable, Object... objects) {
        LoggerUtils.errorLog(logger, errorMessage, throwable, objects);
    }

    @Override
    public void warnLog(Logger logger, String message, Throwable throwable) {
        LoggerUtils.warnLog(logger, message, throwable);
    }

    @Override
    public void warnLog(Logger logger, String message) {
        LoggerUtils.warnLog(logger, message, (Throwable) null);
    }

    @Override
    public void warnLog(Logger logger, String warnMessage, Object... objects) {
        LoggerUtils.warnLog(logger, warnMessage, objects);
    }

    @Override
    public void warnLog(Logger logger, String warnMessage, Throwable throwable, Object... objects) {
        LoggerUtils.warnLog(logger, warnMessage, throwable, objects);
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
    public void infoLog(Logger logger, String infoMessage, Object... objects) {
        LoggerUtils.infoLog(logger, infoMessage, objects);
    }

    @Override
    public void infoLog(Logger logger, String infoMessage, Throwable throwable, Object... objects) {
        LoggerUtils.infoLog(logger, infoMessage, throwable, objects);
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
    public void debugLog(Logger logger, String debugMessage, Object... objects) {
        LoggerUtils.debugLog(logger, debugMessage, objects);
    }

    @Override
    public void debugLog(Logger logger, String debugMessage, Throwable throwable, Object... objects) {
        LoggerUtils.debugLog(logger, debugMessage, throwable, objects);
    }

    @Override
    public void errorLog(CommonLogger commonLogger, String message, Throwable throwable) {
        // A null commonLogger throws NullPointerException from getLogger() before anything is
        // logged; this holds for every CommonLogger overload below.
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
     * Each securityLog overload calls this method directly, so INVOKE_METHOD_DEEP resolves to the
     * same frame from all of them. Adding a helper between them changes which method is reported.
     */
    private void commonLog(String module, String description, Throwable throwable) {
        if (StringUtils.isAnyBlank(module, description)) {
            // Blank means null, empty or whitespace-only. The message goes through this class's
            // own errorLog, which only delegates to LoggerUtils.
            errorLog(LOGGER, SecurityLogConstants.ILLEGAL_PARAMETER);
            return;
        }

        // stack frame depth of the method reported in the log
        String methodName = MethodStackUtils.getAnyClassMethodName(SecurityLogConstants.INVOKE_METHOD_DEEP);
        // Name and line are read at the same depth, so they describe one frame. They are read
        // here, before the infoLog call adds frames of its own.
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(SecurityLogConstants.INVOKE_METHOD_DEEP);
        // Built by plain concatenation, so the line number prints as bare digits, e.g. "[Security
        // log][line:1234] module: auth methodName: ... description: ...".
        infoLog(LOGGER, "[Security log][line:" + lineNumber
            + "] module: " + module + " methodName: "
            + methodName + " description: " + description, throwable);
    }

    private void commonLog(Throwable throwable, SecurityLogDto securityLogDto) {
        if (securityLogDto == null) {
            errorLog(LOGGER, SecurityLogConstants.ILLEGAL_PARAMETER);
            return;
        }
        // getMessage runs as an argument expression, so its stack lookups happen before infoLog is
        // entered, at the depth its own comment explains.
        infoLog(LOGGER, getMessage(securityLogDto), throwable);
    }

    /**
     * This is called one frame deeper than the string commonLog (caller, securityLog, commonLog,
     * getMessage), so it uses depth 5. Adding or removing a frame in this chain changes the
     * reported method.
     */
    private String getMessage(SecurityLogDto securityLogDto) {
        String methodName = MethodStackUtils.getAnyClassMethodName(5);
        int lineNumber = MethodStackUtils.getAnyMethodLineNumber(5);
        // Fields are read as-is; null ones print as "null" through %s.
        String event = securityLogDto.getEvent();
        String appId = securityLogDto.getAppId();
        String moduleName = securityLogDto.getModuleName();
        String subtype = securityLogDto.getSubtype();
        String parameter = securityLogDto.getParameter();

        String messagePattern =
            "[Security log][%s][methodName:%s,lineNumber:%s,appId:%s,moduleName:%s,subtype:%s,parameter:%s]";
        return String.format(Locale.ROOT, messagePattern,
            event, methodName, lineNumber, appId, moduleName, subtype, parameter);
    }
}
