/*
 * Groups the fixed text values used by operation log records: application identifiers, result
 * labels, operation types and log levels. Each constant carries its text in a public final value
 * field that callers read directly, not through name() or toString().
 */
package com.huawei.support.operationlogservice.client.handler;

/**
 * 操作日志系统及日志级别的枚举类定义
 */
public class OperationEnums {
    public enum AppId {
        SUPPORT_APPId("com.huawei.pdr.pdr.support"),
        SUPPORTE_APPId("com.huawei.pdr.pdr.supporte"),
        ORM_APPID("com.huawei.pdr.orm"),
        VDMS_APPId("com.huawei.pdr.pdr.vdms"),
        UIP_APPId_OLD("com.huawei.ipd.support.huaweiconnect"),
        UIP_APPId_NEW("com.huawei.pdr.uip"),
        HOUP_APPId("com.huawei.ipd.houp"),
        ICS_APPId("com.huawei.support.infocenter"),
        DEFAULT_APPId("huawei.support.microservice");

        public final String value;

        AppId(String value) {
            this.value = value;
        }
    }

    /**
     * Result object
     */
    public enum Result {
        /**
         * getStatus in OperationLogUtils maps the status codes "0" and "1" to these two values.
         */
        SUCCESS("Success"),
        FAILED("Failed");

        public final String value;

        Result(String value) {
            this.value = value;
        }
    }

    /**
     * OperationType object
     */
    public enum OperationType {
        LOGIN("Login"),
        LOGOUT("Logout"),
        USER_UPDATE("userUpdate"),
        LOCK("lock"),
        UNLOCK("unlock"),
        SYSCONFIG_UPDATE("sysconfigUpdate"),
        DATA_OPERATION("dataOperation"),
        ATTACK("attack");

        public final String value;

        OperationType(String value) {
            this.value = value;
        }
    }

    /**
     * LogLevel object
     */
    public enum LogLevel {
        /**
         * Its value is "debug". OperationLogUtils.addOperationLogMessage has no branch for this
         * constant, so a message passed with it is checked and stamped but never printed.
         */
        DEGUG("debug"),
        INFO("info"),
        WARN("warn"),
        ERROR("error");

        public final String value;

        LogLevel(String value) {
            this.value = value;
        }
    }
}
