// Stand-in for the web-server operation-log service's record: the fields the log writers set and read.
package com.huawei.support.realtimedataservice.model;

public class OperationLog {
    private String clientIp;

    private String operator;

    private String moduleId;

    private String moduleType;

    private String operationParam;

    private String oldParam;

    private String operation;

    private String operationTime;

    private String operationType;

    private String status;

    private String systemType;

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getOperationParam() {
        return operationParam;
    }

    public void setOperationParam(String operationParam) {
        this.operationParam = operationParam;
    }

    public String getOldParam() {
        return oldParam;
    }

    public void setOldParam(String oldParam) {
        this.oldParam = oldParam;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}
