package com.huawei.support.icscbb.operationlog.util;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.common.util.HttpUtils;
import com.huawei.support.icscbb.log.common.util.MethodStackUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class OperationLogUtils {
    private static final CommonLogger LOGGER = CommonLoggerFactory.getLogger(OperationLogUtils.class);

    // 调用方法深度
    // Call method depth
    private static final int INVOKE_METHOD_DEEP = 4;

    /**
     * Only static helpers; the private constructor blocks instances.
     */
    private OperationLogUtils() {
        // 工具类，不允许实例化
        // Utility class, not instantiable
    }

    /**
     * 操作异常 结构化日志,必须传入请求,便于获取请求系统用户id和目标IP机器信息、及具体操作
     * Operation abnormal structured log, must pass in the request to facilitate the acquisition of the request system
     * user ID and target IP address information and specific operation
     *
     * @param request    请求
     * @param systemUserId systemUserId账号
     * @param message        操作描述
     */
    public static void failOperationLog(HttpServletRequest request, String systemUserId, String message) {
        // Passes the state "FAILED". The extra call level means the caller is one frame further
        // down than when normalOperationLog is called directly.
        normalOperationLog(request, systemUserId, message, "FAILED");
    }

    /**
     * 操作异常 结构化日志
     * Operation abnormal structured log
     *
     * @param guestIp       访问者ip
     * @param remoteHost    远端机器名
     * @param systemUserId   systemUserId账号
     * @param message       操作描述
     */
    public static void failOperationLog(String guestIp, String remoteHost, String systemUserId, String message) {
        normalOperationLogWithDiy("FAILED", guestIp, remoteHost, systemUserId, message);
    }

    /**
     * 操作成功 结构化日志
     * Operation successful structured log
     *
     * @param request      请求
     * @param systemUserId systemUserId
     * @param message      操作描述
     */
    public static void successOperationLog(HttpServletRequest request, String systemUserId, String message) {
        // Passes the state "SUCCESS". The extra call level matches the FAILED overload, so both
        // wrappers resolve the same stack depth.
        normalOperationLog(request, systemUserId, message, "SUCCESS");
    }

    /**
     * 操作成功 结构化日志
     * Operation successful structured log
     *
     * @param gustIp      访问者ip
     * @param remoteHost  远端机器名称
     * @param systemUserId systemUserId
     * @param message     操作描述
     */
    public static void successOperationLog(String gustIp, String remoteHost, String systemUserId, String message) {
        normalOperationLogWithDiy("SUCCESS", gustIp, remoteHost, systemUserId, message);
    }

    public static void normalOperationLog(HttpServletRequest request, String systemUserId, String message,
            String state) {
        // A null request, or any blank id, message or state, logs an error and writes no operation
        // entry. No exception reaches the caller.
        if (request == null || StringUtils.isAnyBlank(systemUserId, message, state)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Illegal parameter");
            return;
        }
        // The fixed depth does not change with the entry point, so calling this method directly
        // reports a different frame than calling it through a wrapper.
        String methodName = MethodStackUtils.getAnyClassMethodName(INVOKE_METHOD_DEEP);
        int line = MethodStackUtils.getAnyMethodLineNumber(INVOKE_METHOD_DEEP);
        String guestIp = HttpUtils.getRemoteAddr(request);
        String remoteHost = HttpUtils.getRemoteHost(request);
        // Fields are joined without separators, so a line reads like "SystemUserId: u1State:
        // SUCCESSGuestIP: ...". Anything that parses these lines must split on the labels.
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[Operation log] SystemUserId: "
            + systemUserId
            + "State: "
            + state
            + "GuestIP: "
            + guestIp
            + "GuestComputerName: "
            + remoteHost
            + "methodName: "
            + methodName
            + "line: "
            + line
            + "Description:"
            + message);
    }

    public static void normalOperationLogWithDiy(String state, String guestIp, String remoteHost, String systemUserId,
            String message) {
        // All five values must be non-blank. Here the caller supplies the IP and host instead of a
        // request.
        if (StringUtils.isAnyBlank(state, guestIp, remoteHost, systemUserId, message)) {
            CodeCCUtils.INSTANCE.errorLog(LOGGER, "Illegal parameter");
            return;
        }
        String methodName = MethodStackUtils.getAnyClassMethodName(INVOKE_METHOD_DEEP);
        int line = MethodStackUtils.getAnyMethodLineNumber(INVOKE_METHOD_DEEP);
        CodeCCUtils.INSTANCE.infoLog(LOGGER, "[Operation log] SystemUserId: "
            + systemUserId
            + "State: "
            + state
            + "GuestIP: "
            + guestIp
            + "GuestComputerName: "
            + remoteHost
            + "methodName: "
            + methodName
            + "line: "
            + line
            + "Description:"
            + message);
    }
}
