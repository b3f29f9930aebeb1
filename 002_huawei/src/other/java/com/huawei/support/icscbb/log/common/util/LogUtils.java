package com.huawei.support.icscbb.log.common.util;

import com.huawei.support.cbb.util.address.IPUtil;
import com.huawei.support.icscbb.log.web.dto.LogInfoDto;
import com.huawei.support.icscbb.log.web.dto.LogOperationDto;
import com.huawei.support.icscbb.log.web.dto.SecurityLogDto;
import com.huawei.support.operationlogservice.model.OperationLog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 操作日志工具类
 *
 */
public class LogUtils {
    /**
     * 长度为50
     */
    private static final int LENGTH_LIMIT = 50;

    /**
     * DateTimeFormatter is immutable and thread-safe, so one static instance serves all threads.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final int INDEX_ZERO = 0;

    private static final int INDEX_FORTY_NINE = 49;

    private LogUtils() {}

    /**
     * Set operation log.
     *
     * @param request http request
     * @param status operation status
     * @param logInfoDto log info dto
     * @param logOperationDto log operation dto
     * @return operation log
     */
    public static OperationLog setOperationLog(HttpServletRequest request, String status, LogInfoDto logInfoDto,
        LogOperationDto logOperationDto) {
        OperationLog operationLog = new OperationLog();
        // 获取客户端IP
        String ip = IPUtil.getClientTrueIP(request);
        // Client IP and operator are left unset when blank, not set to "".
        if (StringUtils.isNotBlank(ip)) {
            operationLog.setClientIp(ip);
        }
        // 获取SystemId
        String systemId = Id2SystemUserIdUtils.getSysUserId(request);
        // The lookup can throw UnsupportedOperationException when the user service bean is
        // missing, which aborts building the log.
        if (StringUtils.isNotBlank(systemId)) {
            operationLog.setOperator(systemId);
        }
        // Module fields come from logInfoDto and operation fields from logOperationDto. Only
        // status is supplied directly.
        operationLog.setModuleId(logInfoDto.getModuleId());
        operationLog.setModuleType(logInfoDto.getModuleType());
        operationLog.setOperationParam(logOperationDto.getOperationParam());
        operationLog.setOldParam(logOperationDto.getOldParam());
        operationLog.setOperation(logOperationDto.getOperation());
        operationLog.setOperationTime(logOperationDto.getOperationTime());
        operationLog.setOperationType(logOperationDto.getOperationType());
        operationLog.setStatus(status);
        operationLog.setSystemType(logInfoDto.getSystemType());
        return operationLog;
    }

    /**
     * Set operation log.
     *
     * @param operationType operation type
     * @param operation operation
     * @param operationParam operation param
     * @param oldParam old param
     * @return log operation dto
     */
    public static LogOperationDto setOperationLog(String operationType, String operation, String operationParam,
        String oldParam) {
        // 处理操作类型：转化为小写并截取字符串
        String operationTypeStr = operationType;
        if (StringUtils.isNotBlank(operationTypeStr)) {
            // Locale.ENGLISH keeps lowercasing stable regardless of default locale. For example,
            // "TITLE" stays "title" instead of gaining a dotless i.
            operationTypeStr = operationTypeStr.toLowerCase(Locale.ENGLISH);
        }
        if (StringUtils.length(operationTypeStr) > LENGTH_LIMIT) {
            // Keeps the first 50 characters. A 60-char type becomes 50 chars, and exactly 50 is
            // kept as is.
            operationTypeStr = operationTypeStr.substring(INDEX_ZERO, LENGTH_LIMIT);
        }
        // 构建logOperation
        LogOperationDto logOperation = new LogOperationDto();
        logOperation.setOperationType(operationTypeStr);
        logOperation.setOldParam(oldParam);
        logOperation.setOperationParam(operationParam);
        logOperation.setOperation(operation);
        String operationTime = getCurrentTime();
        // The timestamp is taken when the DTO is built, as "yyyy-MM-dd HH:mm:ss" in the JVM
        // default time zone.
        logOperation.setOperationTime(operationTime);
        return logOperation;
    }

    /**
     * Build log info dto.
     *
     * @param systemType system type
     * @param moduleId module id
     * @param moduleType module type
     * @return log info dto
     */
    public static LogInfoDto setLogInfoDto(String systemType, String moduleId, String moduleType) {
        // 处理模块类型：转化为小写并截取字符串
        String moduleTypeStr = moduleType;
        String moduleIdStr = moduleId;
        if (StringUtils.isNotBlank(moduleTypeStr)) {
            // Locale.ROOT gives locale-independent lowercasing for the module values.
            moduleTypeStr = moduleTypeStr.toLowerCase(Locale.ROOT);
        }
        if (StringUtils.isNotBlank(moduleIdStr)) {
            moduleIdStr = moduleIdStr.toLowerCase(Locale.ROOT);
        }
        if (StringUtils.length(moduleIdStr) > LENGTH_LIMIT) {
            // Values longer than 50 keep their first 49 characters. A 51-char id becomes 49 chars,
            // and exactly 50 is kept.
            moduleIdStr = moduleIdStr.substring(INDEX_ZERO, INDEX_FORTY_NINE);
        }
        if (StringUtils.length(moduleTypeStr) > LENGTH_LIMIT) {
            moduleTypeStr = moduleTypeStr.substring(INDEX_ZERO, INDEX_FORTY_NINE);
        }
        // 构建logInfo
        LogInfoDto logInfo = new LogInfoDto();
        logInfo.setModuleId(moduleIdStr);
        logInfo.setModuleType(moduleTypeStr);
        logInfo.setSystemType(systemType);
        return logInfo;
    }

    /**
     * 设置操作日志信息.
     *
     * @param operationType operation type
     * @param operation operation
     * @param operationParam operation param
     * @param oldParam old param
     * @return Operation log.
     */
    public static LogOperationDto setOperationLogDto(String operationType, String operation, String operationParam,
        String oldParam) {
        // 处理操作类型：转化为小写并截取字符串
        String operationTypeStr = operationType;
        if (StringUtils.isNotBlank(operationTypeStr)) {
            operationTypeStr = operationTypeStr.toLowerCase(Locale.ROOT);
        }
        if (StringUtils.length(operationTypeStr) > LENGTH_LIMIT) {
            // Same cut as setLogInfoDto. A type longer than 50 keeps its first 49 characters,
            // unlike setOperationLog, which keeps 50.
            operationTypeStr = operationTypeStr.substring(INDEX_ZERO, INDEX_FORTY_NINE);
        }
        // 构建logOperation
        LogOperationDto logOperation = new LogOperationDto();
        logOperation.setOperationType(operationTypeStr);
        logOperation.setOldParam(oldParam);
        logOperation.setOperationParam(operationParam);
        logOperation.setOperation(operation);
        logOperation.setOperationTime(getCurrentTime());
        return logOperation;
    }

    /**
     * Set security logDto
     *
     * @param request security log request
     * @param subtype subtype
     * @param operationName name of operation
     * @param moduleName moduleName
     * @param result 结果
     *
     * @return security logdto
     */
    public static SecurityLogDto setSecurityLogDto(HttpServletRequest request, String subtype,
        String operationName, String moduleName, String result) {
        // Client IP, operator and event come from the request and the time of the call. Other
        // fields come straight from the arguments.
        SecurityLogDto securityLogDto = new SecurityLogDto();
        // 入参
        securityLogDto.setSubtype(subtype);
        securityLogDto.setOperationName(operationName);
        securityLogDto.setModuleName(moduleName);
        securityLogDto.setResult(result);
        // 获取客户端IP
        final String ip = IPUtil.getClientTrueIP(request);
        if (StringUtils.isNotBlank(ip)) {
            securityLogDto.setTerminal(ip);
        }

        // 获取SystemId
        final String systemId = Id2SystemUserIdUtils.getSysUserId(request);
        if (StringUtils.isNotBlank(systemId)) {
            securityLogDto.setOperator(systemId);
        }

        // 目标系统
        securityLogDto.setAppId("com.example.support.infocenter");

        // 时间，操作账号，操作对象，操作结果，以空格分隔
        final String event = StringUtils.joinWith(" ", getCurrentTime(), systemId, operationName, result);
        // joinWith renders null as an empty string, so the four fields keep their positions. For
        // example, a blank operator gives "time  operation result" with a double space.
        securityLogDto.setEvent(event);

        return securityLogDto;
    }

    /**
     * Get current time
     *
     * @return current time
     */
    private static String getCurrentTime() {
        return DATE_TIME_FORMATTER.format(LocalDateTime.now());
    }

    /**
     * Get OperationLog object from objects
     *
     * @param objects objects
     *
     * @return OperationLog
     */
    public static OperationLog getOperationLog(Object... objects) {
        // Returns the first OperationLog among the arguments. If none is found, it returns a new
        // empty one rather than null.
        OperationLog operationLog = new OperationLog();
        for (Object object : objects) {
            if (object != null && object instanceof OperationLog) {
                operationLog = (OperationLog) object;
                break;
            }
        }
        return operationLog;
    }

    /**
     * Get SecurityLogDto object from objects
     *
     * @param objects objects
     *
     * @return SecurityLogDto
     */
    public static SecurityLogDto getSecurityLogDto(Object... objects) {
        // Returns the first SecurityLogDto among the arguments. If none is found, it returns a new
        // empty one.
        SecurityLogDto securityLogDto = new SecurityLogDto();
        for (Object object : objects) {
            if (object != null && object instanceof SecurityLogDto) {
                securityLogDto = (SecurityLogDto) object;
                break;
            }
        }
        return securityLogDto;
    }

    /**
     * Get throwable object from objects
     *
     * @param objects objects
     *
     * @return throwable object
     */
    public static Throwable getThrowable(Object... objects) {
        // Returns the first Throwable among the arguments, or null if there is none.
        Throwable throwable = null;
        for (Object object : objects) {
            if (object != null && object instanceof Throwable) {
                throwable = (Throwable) object;
                break;
            }
        }
        return throwable;
    }
}
