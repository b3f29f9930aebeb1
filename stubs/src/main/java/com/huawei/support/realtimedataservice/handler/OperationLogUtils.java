// Stand-in for the web-server operation-log service's local log writer: writes the record through SLF4J.
package com.huawei.support.realtimedataservice.handler;

import com.huawei.support.realtimedataservice.model.OperationLog;
import com.huawei.tools.commonlib.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OperationLogUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(OperationLogUtils.class);

    private OperationLogUtils() {
    }

    public static void addOperationLog(OperationLog operationLog) throws ServiceException {
        if (operationLog == null) {
            throw new ServiceException("operationLog is null");
        }
        LOGGER.info("[Operation log][{} {} {}][module:{} {}][type:{}][status:{}]", operationLog.getOperationTime(),
            operationLog.getOperator(), operationLog.getOperation(), operationLog.getModuleType(),
            operationLog.getModuleId(), operationLog.getOperationType(), operationLog.getStatus());
    }
}
