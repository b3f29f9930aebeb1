// Stand-in for the web-server operation-log service model: the record its client classes fill.
package com.huawei.support.operationlogservice.model;

import lombok.Data;

/**
 * One operation log record handed to OperationLogUtils.addOperationLog; fields stay null until set.
 */
@Data
public class OperationLog {
    private String id;

    private String systemType;

    private String moduleType;

    private String moduleId;

    private String operationType;

    private String operation;

    private String operator;

    private String clientIp;

    private String status;

    private String operationTime;
}
