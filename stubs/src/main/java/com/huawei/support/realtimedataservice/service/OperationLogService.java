// Stand-in for the web-server operation-log service: the interface its storage bean implements.
package com.huawei.support.realtimedataservice.service;

import com.huawei.support.realtimedataservice.model.OperationLog;
import com.huawei.tools.commonlib.exception.ServiceException;

public interface OperationLogService {
    boolean addLog(OperationLog operationLog) throws ServiceException;
}
