/*
 * Builds the log records used by the logging component: a module-info DTO and a timestamped
 * operation DTO with lowercased, length-capped type fields, plus an OperationLog or SecurityLogDto
 * that also carries the client IP and user id taken from the HTTP request. A caller typically
 * builds the LogInfoDto and LogOperationDto first, then passes both to setOperationLog with the
 * request. The three get methods scan a varargs list, such as intercepted method arguments, and
 * pick out the first OperationLog, SecurityLogDto or Throwable. The only shared state is the
 * immutable static date formatter, so every method is a static call with no required order.
 */
package com.huawei.support.icscbb.log.common.util;

import com.huawei.support.cbb.util.address.IPUtil;
import com.huawei.support.icscbb.log.common.constant.SecurityLogConstants;
import com.huawei.support.icscbb.log.web.dto.LogInfoDto;
import com.huawei.support.icscbb.log.web.dto.LogOperationDto;
import com.huawei.support.icscbb.log.web.dto.SecurityLogDto;
import com.huawei.support.realtimedataservice.model.OperationLog;

import jakarta.servlet.http.HttpServletRequest;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class LogUtils {
    /**
     * Cut-off length for type and module fields: the four-argument setOperationLog cuts over-long
     * values to exactly 50 characters, while setLogInfoDto and setOperationLogDto cut them to 49.
     */
    private static final int LENGTH_LIMIT = 50;

    private LogUtils() {
    }

    /**
     * One formatter serves all calls because a DateTimeFormatter is immutable; it yields text such
     * as "yyyy-MM-dd HH:mm:ss" with a 24-hour clock.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * set operation log method
     *
     * @param request     http servlet request
     * @param status      operation status
     * @param logInfoDto  log info
     * @param operationDto operation
     * @return OperationLog OperationLog object
     */
    public static OperationLog setOperationLog(HttpServletRequest request,
                                               String status,
                                               LogInfoDto logInfoDto,
                                               LogOperationDto operationDto) {
        OperationLog operationLog = new OperationLog();
        // If the client IP or the user id resolves blank, the matching field is not set and keeps
        // the default of a new OperationLog.
        String ip = IPUtil.getClientTrueIP(request);
        if (StringUtils.isNotBlank(ip)) {
            operationLog.setClientIp(ip);
        }
        String systemId = Id2SystemUserIdUtils.getSysUserId(request);
        if (StringUtils.isNotBlank(systemId)) {
            operationLog.setOperator(systemId);
        }
        // Both DTOs are dereferenced without checks, so a null logInfoDto or operationDto throws
        // NullPointerException; their values are copied as they stand, with no further lowercasing
        // or trimming here.
        operationLog.setModuleId(logInfoDto.getModuleId());
        operationLog.setModuleType(logInfoDto.getModuleType());
        operationLog.setOperationParam(operationDto.getOperationParam());
        operationLog.setOldParam(operationDto.getOldParam());
        operationLog.setOperation(operationDto.getOperation());
        operationLog.setOperationTime(operationDto.getOperationTime());
        operationLog.setOperationType(operationDto.getOperationType());
        operationLog.setStatus(status);
        operationLog.setSystemType(logInfoDto.getSystemType());
        return operationLog;
    }

    /**
     * Used as an exclusive end index, so substring(INDEX_ZERO, INDEX_FORTY_NINE) keeps 49
     * characters.
     */
    private static final int INDEX_ZERO = 0;
    private static final int INDEX_FORTY_NINE = 49;

    /**
     * 构建操作日志数据
     *
     * @param operationType operation type
     * @param operation     operation
     * @param param         parameter
     * @param oldParam      old parameter
     * @return log operation data
     */
    public static LogOperationDto setOperationLog(String operationType, String operation, String param,
                                                  String oldParam) {
        // Null, empty and whitespace-only types skip lowercasing and pass through unchanged; a
        // fixed locale keeps the result independent of the JVM default locale.
        if (StringUtils.isNotBlank(operationType)) {
            operationType = operationType.toLowerCase(Locale.ENGLISH);
        }
        // For example, a 60-character type keeps its first 50.
        if (StringUtils.length(operationType) > LENGTH_LIMIT) {
            operationType = operationType.substring(INDEX_ZERO, LENGTH_LIMIT);
        }
        LogOperationDto logOperationDto = new LogOperationDto();

        logOperationDto.setOperationType(operationType);
        logOperationDto.setOldParam(oldParam);

        logOperationDto.setOperationParam(param);
        logOperationDto.setOperation(operation);

        // The operation time is the moment this DTO is built, read from the system default time
        // zone, not when the operation later gets stored.
        String operationTime = DATE_TIME_FORMATTER.format(LocalDateTime.now());
        logOperationDto.setOperationTime(operationTime);
        return logOperationDto;
    }

    /**
     * 设置log info
     *
     * @param systemType 系统类型
     * @param moduleId   模块id
     * @param moduleType 模块类型
     * @return log info DTO
     */
    public static LogInfoDto setLogInfoDto(String systemType, String moduleId, String moduleType) {
        // The 50-character check is strict, so a 50-character id stays whole, while a 51-character
        // or 60-character id is cut to its first 49 characters.
        if (StringUtils.isNotBlank(moduleType)) {
            moduleType = moduleType.toLowerCase(Locale.ROOT);
        }

        if (StringUtils.isNotBlank(moduleId)) {
            moduleId = moduleId.toLowerCase(Locale.ROOT);
        }
        if (StringUtils.length(moduleId) > LENGTH_LIMIT) {
            moduleId = moduleId.substring(INDEX_ZERO, INDEX_FORTY_NINE);
        }
        if (StringUtils.length(moduleType) > LENGTH_LIMIT) {
            moduleType = moduleType.substring(INDEX_ZERO, INDEX_FORTY_NINE);
        }
        LogInfoDto logInfoDto = new LogInfoDto();
        logInfoDto.setModuleId(moduleId);
        logInfoDto.setModuleType(moduleType);
        // systemType is stored exactly as given, neither lowercased nor shortened.
        logInfoDto.setSystemType(systemType);
        return logInfoDto;
    }

    /**
     * 设置操作日志信息
     * @param operationType 操作类型
     * @param operation     操作内容
     * @param param         参数
     * @param oldParam      原始参数
     * @return logOperationDto 操作日志数据
     */
    public static LogOperationDto setOperationLogDto(String operationType,
                                                     String operation,
                                                     String param,
                                                     String oldParam) {
        // Works like the four-argument setOperationLog, but lowercases with Locale.ROOT and cuts
        // to 49: a 55-character type becomes its first 49 characters.
        if (StringUtils.isNotBlank(operationType)) {
            operationType = operationType.toLowerCase(Locale.ROOT);
        }

        if (StringUtils.length(operationType) > LENGTH_LIMIT) {
            operationType = operationType.substring(INDEX_ZERO, INDEX_FORTY_NINE);
        }

        LogOperationDto logOperationDto = new LogOperationDto();
        logOperationDto.setOperationType(operationType);
        logOperationDto.setOldParam(oldParam);

        logOperationDto.setOperationParam(param);
        logOperationDto.setOperation(operation);
        String nowFormatTime = getCurrentTime();
        logOperationDto.setOperationTime(nowFormatTime);
        return logOperationDto;
    }

    /**
     * set security log method
     *
     * @param request       http 请求
     * @param subtype       操作类型:create delete
     * @param operationName 操作的模块名称：|context_name|group_name|user_name|object_name|policy_name
     * @param moduleName    模块名称：|context_name|group_name|user_name|object_name|policy_name
     * @param operationResult 操作结果：成功为success，失败为failed，部分成功为partial-success
     * @return SecurityLogDto security log data transfer object
     */
    public static SecurityLogDto setSecurityLogDto(HttpServletRequest request, String subtype, String operationName,
                                                   String moduleName, String operationResult) {
        SecurityLogDto securityLogDto = new SecurityLogDto();
        securityLogDto.setSubtype(subtype);
        securityLogDto.setOperationName(operationName);
        securityLogDto.setModuleName(moduleName);
        securityLogDto.setResult(operationResult);
        // Terminal and operator are set only when non-blank, the same rule setOperationLog applies
        // to clientIp and operator.
        String ip = IPUtil.getClientTrueIP(request);
        if (StringUtils.isNotBlank(ip)) {
            securityLogDto.setTerminal(ip);
        }
        String systemId = Id2SystemUserIdUtils.getSysUserId(request);
        if (StringUtils.isNotBlank(systemId)) {
            securityLogDto.setOperator(systemId);
        }
        securityLogDto.setAppId(SecurityLogConstants.APP_ID);
        // joinWith writes a null element as an empty string, so a null systemId yields two
        // adjacent spaces, e.g. time, null, "delete", "success" gives "<time>  delete success"; a
        // blank user id still reaches the event text even though operator stays unset.
        String event = StringUtils.joinWith(" ", getCurrentTime(), systemId, operationName, operationResult);
        securityLogDto.setEvent(event);
        return securityLogDto;
    }

    /**
     * Shared by setOperationLogDto and setSecurityLogDto so both stamp times in the same format.
     */
    private static String getCurrentTime() {
        return DATE_TIME_FORMATTER.format(LocalDateTime.now());
    }

    /**
     * Returns the first OperationLog among args; when none is present it returns a new empty
     * OperationLog, so callers never get null here.
     */
    public static OperationLog getOperationLog(Object... args) {
        OperationLog operationLog = new OperationLog();
        for (Object arg : args) {
            if (arg == null || !(arg instanceof OperationLog)) {
                continue;
            }
            // 仅取第一个OperationLog
            operationLog = (OperationLog) arg;
            break;
        }
        return operationLog;
    }

    /**
     * Same scan as getOperationLog but for SecurityLogDto, falling back to a new empty instance.
     */
    public static SecurityLogDto getSecurityLogDto(Object... args) {
        SecurityLogDto securityLogDto = new SecurityLogDto();
        for (Object arg : args) {
            if (arg == null || !(arg instanceof SecurityLogDto)) {
                continue;
            }
            // 仅取第一个SecurityLogDto
            securityLogDto = (SecurityLogDto) arg;
            break;
        }
        return securityLogDto;
    }

    /**
     * Unlike the two scans above, this returns null when no argument is a Throwable, so callers
     * must check the result.
     */
    public static Throwable getThrowable(Object... args) {
        Throwable throwable = null;
        for (Object arg : args) {
            if (arg == null || !(arg instanceof Throwable)) {
                continue;
            }
            // 仅取第一个Throwable
            throwable = (Throwable) arg;
            break;
        }
        return throwable;
    }
}
