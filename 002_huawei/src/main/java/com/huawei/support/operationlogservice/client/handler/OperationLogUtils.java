/*
 * Checks operation log messages and prints them as JSON through the logger named
 * "operation_logger". Callers either pass a ready OperationLogMessage or pass an OperationLog. For
 * an OperationLog, addOperationLog maps it onto a message, fills a missing id with a UUID and a
 * missing time with the current time, and turns status "0" or "1" into Success or Failed. Both
 * paths end in addOperationLogMessage, and the one-argument overloads use INFO.
 */
package com.huawei.support.operationlogservice.client.handler;

import com.huawei.support.cbb.util.datetime.DateUtil;
import com.huawei.support.cbb.util.security.LoggerUtils;
import com.huawei.support.cbb.util.uuid.UUIDUtils;
import com.huawei.support.operationlogservice.model.OperationLog;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按日志级别打印操作日志，sdk提供的接口，供外部调用
 */
public class OperationLogUtils {
    /**
     * Keeps the JSON records under their own logger name. LOGGER, by contrast, only reports
     * messages that were rejected.
     */
    private static final Logger OPERATION_LOGGER = LoggerFactory.getLogger("operation_logger");

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationLogUtils.class);

    private static final String OPERATION_SUCCESS = "0";

    private static final String OPERATION_FAIL = "1";

    public static void addOperationLogMessage(OperationLogMessage operationLogMessage, OperationEnums.LogLevel logLevel) {
        // A null message or a missing required field is reported through LOGGER and the method
        // returns. No exception is thrown and nothing is printed.
        if (!checkLogParam(operationLogMessage)) {
            LoggerUtils.errorLog(LOGGER, "Fail to add operationlogmessage: checkLogParam failed.");
            return;
        }
        // This mutates the caller's message, so a message passed twice is stamped again each time.
        operationLogMessage.setLogPrintTime(DateUtil.formatDatetime(new Date()));
        // Only INFO, WARN and ERROR print. A null level or DEGUG passes the check but prints
        // nothing.
        if (logLevel == OperationEnums.LogLevel.INFO) {
            LoggerUtils.infoLog(OPERATION_LOGGER, operationLogMessage.toJsonString());
        } else if (logLevel == OperationEnums.LogLevel.WARN) {
            LoggerUtils.warnLog(OPERATION_LOGGER, operationLogMessage.toJsonString());
        } else if (logLevel == OperationEnums.LogLevel.ERROR) {
            LoggerUtils.errorLog(OPERATION_LOGGER, operationLogMessage.toJsonString());
        }
    }

    public static void addOperationLogMessage(OperationLogMessage operationLogMessage) {
        addOperationLogMessage(operationLogMessage, OperationEnums.LogLevel.INFO);
    }

    public static void addOperationLog(OperationLog operationLog, OperationEnums.LogLevel logLevel) {
        // operationCommands, operatorType, operationEndTime, appId and subAppId are never set on
        // this path, so they stay null and are left out of the JSON. A null operationLog throws a
        // NullPointerException at getId rather than being rejected quietly.
        OperationLogMessage logMessage = new OperationLogMessage.OperationLogMessageBuilder()
                .logId(StringUtils.isEmpty(operationLog.getId()) ? UUIDUtils.getUUID() : operationLog.getId())
                .systemType(operationLog.getSystemType())
                .objectType(operationLog.getModuleType())
                .objectId(operationLog.getModuleId())
                .operationType(operationLog.getOperationType())
                .operationContext(operationLog.getOperation())
                .operator(operationLog.getOperator())
                .operatorIp(operationLog.getClientIp())
                .operationResult(getStatus(operationLog.getStatus()))
                .operationTime(StringUtils.isEmpty(operationLog.getOperationTime()) ? DateUtil.formatDatetime(new Date()) : operationLog.getOperationTime())
                .build();
        addOperationLogMessage(logMessage, logLevel);
    }

    public static void addOperationLog(OperationLog operationLog) {
        addOperationLog(operationLog, OperationEnums.LogLevel.INFO);
    }

    /**
     * "0" gives "Success", "1" gives "Failed", and any other value such as "2" passes through
     * unchanged. A null status stays null, and checkLogParam then rejects the message.
     */
    private static String getStatus(String status) {
        if (StringUtils.equals(status, OPERATION_SUCCESS)) {
            return OperationEnums.Result.SUCCESS.value;
        } else if (StringUtils.equals(status, OPERATION_FAIL)) {
            return OperationEnums.Result.FAILED.value;
        } else {
            return status;
        }
    }

    private static boolean checkLogParam(OperationLogMessage log) {
        if (log == null) {
            return false;
        }
        // This is true only when all eight values are non-null and non-empty, so a whitespace
        // string such as " " still passes. The builder path defaults only the id and the time, so
        // an OperationLog missing its operator, client IP, module type, module id or operation
        // type is rejected.
        return StringUtils.isNoneEmpty(log.getLogId()
                , log.getOperator()
                , log.getOperatorIp()
                , log.getObjectType()
                , log.getObjectId()
                , log.getOperationTime()
                , log.getOperationType()
                , log.getOperationResult());
    }
}
