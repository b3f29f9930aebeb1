/*
 * Static entry points that record the outcome of an operation for a web request. Each method first
 * builds a realtimedataservice OperationLog record through LogUtils.setOperationLog, stamped with
 * the success or fail status constant. It then passes the module id, operation type, operation and
 * that record to one shared OperationLogUtilsImpl, together with the throwable when one is given.
 */
package com.huawei.support.icscbb.log.web.adapter;

import com.huawei.support.icscbb.log.common.constant.OperationLogConstants;
import com.huawei.support.icscbb.log.common.util.LogUtils;
import com.huawei.support.icscbb.log.web.dto.LogInfoDto;
import com.huawei.support.icscbb.log.web.dto.LogOperationDto;
import com.huawei.support.icscbb.log.web.impl.OperationLogUtilsImpl;

import jakarta.servlet.http.HttpServletRequest;

/**
 * OperationLog
 **/
public class OperationLog {
    /**
     * One instance shared by every call. The class holds no other state.
     */
    private static final OperationLogUtilsImpl OPERATION_LOG_UTILS = new OperationLogUtilsImpl();

    private OperationLog() {
    }

    /**
     * Both DTOs are dereferenced after the record is built, so neither may be null. The status
     * comes from STATUS_FAIL, not from the DTOs.
     */
    public static void fail(HttpServletRequest request, LogInfoDto logInfoDto, LogOperationDto logOperationDto) {
        com.huawei.support.realtimedataservice.model.OperationLog operationLog = LogUtils.setOperationLog(request,
                OperationLogConstants.STATUS_FAIL, logInfoDto, logOperationDto);
        OPERATION_LOG_UTILS.failOperationLog(logInfoDto.getModuleId(), logOperationDto.getOperationType(),
                logOperationDto.getOperation(), operationLog);
    }

    /**
     * The throwable is not placed in the built record. It goes to failOperationLog as a separate
     * argument.
     */
    public static void fail(Throwable throwable, HttpServletRequest request, LogInfoDto logInfoDto,
            LogOperationDto logOperationDto) {
        com.huawei.support.realtimedataservice.model.OperationLog operationLog = LogUtils.setOperationLog(request,
                OperationLogConstants.STATUS_FAIL, logInfoDto, logOperationDto);
        OPERATION_LOG_UTILS.failOperationLog(logInfoDto.getModuleId(), logOperationDto.getOperationType(),
                logOperationDto.getOperation(), operationLog, throwable);
    }

    /**
     * Same flow as fail, but stamps STATUS_SUCCESS and calls successOperationLog.
     */
    public static void success(HttpServletRequest request, LogInfoDto logInfoDto, LogOperationDto logOperationDto) {
        com.huawei.support.realtimedataservice.model.OperationLog operationLog = LogUtils.setOperationLog(request,
                OperationLogConstants.STATUS_SUCCESS, logInfoDto, logOperationDto);
        OPERATION_LOG_UTILS.successOperationLog(logInfoDto.getModuleId(), logOperationDto.getOperationType(),
                logOperationDto.getOperation(), operationLog);
    }

    /**
     * A success can still carry a throwable, which is passed alongside the record as in the
     * failing variant.
     */
    public static void success(Throwable throwable, HttpServletRequest request, LogInfoDto logInfoDto,
            LogOperationDto logOperationDto) {
        com.huawei.support.realtimedataservice.model.OperationLog operationLog = LogUtils.setOperationLog(request,
                OperationLogConstants.STATUS_SUCCESS, logInfoDto, logOperationDto);
        OPERATION_LOG_UTILS.successOperationLog(logInfoDto.getModuleId(), logOperationDto.getOperationType(),
                logOperationDto.getOperation(), operationLog, throwable);
    }
}
