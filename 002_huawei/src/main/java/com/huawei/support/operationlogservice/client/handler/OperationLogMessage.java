/*
 * Holds one operation log record as sixteen string fields, filled through the nested builder or
 * the Lombok setters and turned into a flat JSON object by toJsonString. OperationLogUtils either
 * builds one from an OperationLog or takes it from the caller, sets logPrintTime, then prints the
 * JSON. Lombok generates the all-args constructor that build calls, plus the getters, setters,
 * equals, hashCode and toString.
 */
package com.huawei.support.operationlogservice.client.handler;

import com.huawei.support.cbb.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 内部存储用的操作日志对象
 */
@AllArgsConstructor
@ToString
@EqualsAndHashCode
public class OperationLogMessage {
    /**
     * The Lombok all-args constructor takes its parameters in field declaration order, and build
     * passes its values positionally in that same order. Every field is a String, so reordering
     * fields here without reordering build still compiles but silently shifts values into the
     * wrong fields.
     */
    @Getter
    @Setter
    private String logId;

    @Getter
    @Setter
    private String systemType;

    @Getter
    @Setter
    private String objectType;

    @Getter
    @Setter
    private String objectId;

    @Getter
    @Setter
    private String operationType;

    @Getter
    @Setter
    private String operationCommands;

    @Getter
    @Setter
    private String operationContext;

    @Getter
    @Setter
    private String operator;

    @Getter
    @Setter
    private String operatorType;

    @Getter
    @Setter
    private String operatorIp;

    @Getter
    @Setter
    private String operationResult;

    @Getter
    @Setter
    private String operationTime;

    @Getter
    @Setter
    private String operationEndTime;

    /**
     * OperationLogUtils.addOperationLogMessage sets this just before printing, overwriting any
     * value the builder supplied.
     */
    @Getter
    @Setter
    private String logPrintTime;

    @Getter
    @Setter
    private String appId;

    @Getter
    @Setter
    private String subAppId;

    /**
     * 转换为json字符串
     */
    public String toJsonString() {
        // The JSON keys differ from the field names, for example log_ID, appid and subapp. Readers
        // of the output see these keys, so changing one changes the log format, not only this
        // class.
        Map<String, String> logMap = new HashMap<>();
        logMap.put("log_ID", logId);
        logMap.put("system_type", systemType);
        logMap.put("object_type", objectType);
        logMap.put("object_id", objectId);
        logMap.put("operation_type", operationType);
        logMap.put("operation_commands", operationCommands);
        logMap.put("operation_context", operationContext);
        logMap.put("operator", operator);
        logMap.put("operator_type", operatorType);
        logMap.put("operator_ip", operatorIp);
        logMap.put("operation_result", operationResult);
        logMap.put("operation_time", operationTime);
        logMap.put("operation_end_time", operationEndTime);
        logMap.put("log_print_time", logPrintTime);
        logMap.put("appid", appId);
        logMap.put("subapp", subAppId);
        // Entries with null values are dropped here because Collectors.toMap throws a
        // NullPointerException on a null value, so any unset field would otherwise make this call
        // fail. Empty strings are kept. For example, a message with only logId and operator set
        // yields a two-entry JSON object.
        Map<String, String> logWithoutNullValue = logMap.entrySet()
                .stream()
                .filter(entry -> Objects.nonNull(entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        return JSONUtil.toString(logWithoutNullValue);
    }

    /**
     * The builder's constructor is package-private, so callers outside this package obtain a
     * builder through this method.
     */
    public static OperationLogMessageBuilder builder() {
        return new OperationLogMessageBuilder();
    }

    /**
     * 构造器模式
     */
    public static class OperationLogMessageBuilder {
        /**
         * These start as null. Any field the caller does not set stays null in the built message
         * and is therefore left out of its JSON.
         */
        private String logId;
        private String systemType;
        private String objectType;
        private String objectId;
        private String operationType;
        private String operationCommands;
        private String operationContext;
        private String operator;
        private String operatorType;
        private String operatorIp;
        private String operationResult;
        private String operationTime;
        private String operationEndTime;
        private String logPrintTime;
        private String appId;
        private String subAppId;

        OperationLogMessageBuilder() {
        }

        public OperationLogMessage.OperationLogMessageBuilder logId(String logId) {
            this.logId = logId;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder systemType(String systemType) {
            this.systemType = systemType;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder objectType(String objectType) {
            this.objectType = objectType;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder objectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operationType(String operationType) {
            this.operationType = operationType;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operationCommands(String operationCommands) {
            this.operationCommands = operationCommands;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operationContext(String operationContext) {
            this.operationContext = operationContext;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operator(String operator) {
            this.operator = operator;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operatorType(String operatorType) {
            this.operatorType = operatorType;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operatorIp(String operatorIp) {
            this.operatorIp = operatorIp;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operationResult(String operationResult) {
            this.operationResult = operationResult;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operationTime(String operationTime) {
            this.operationTime = operationTime;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder operationEndTime(String operationEndTime) {
            this.operationEndTime = operationEndTime;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder logPrintTime(String logPrintTime) {
            this.logPrintTime = logPrintTime;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public OperationLogMessage.OperationLogMessageBuilder subAppId(String subAppId) {
            this.subAppId = subAppId;
            return this;
        }

        /**
         * Each call creates a new message from the builder's current values. The builder can be
         * reused, and later setter calls do not change messages that were already built, because
         * only String references are copied into the new object.
         */
        public OperationLogMessage build() {
            return new OperationLogMessage(
                    logId,
                    systemType,
                    objectType,
                    objectId,
                    operationType,
                    operationCommands,
                    operationContext,
                    operator,
                    operatorType,
                    operatorIp,
                    operationResult,
                    operationTime,
                    operationEndTime,
                    logPrintTime,
                    appId,
                    subAppId
            );
        }

        /**
         * Every field is listed, including unset ones, which string concatenation prints as
         * "null".
         */
        public String toString() {
            return "OperationLogMessage.OperationLogMessageBuilder(logId="
                    + this.logId
                    + ", systemType="
                    + this.systemType
                    + ", objectType="
                    + this.objectType
                    + ", objectId="
                    + this.objectId
                    + ", operationType="
                    + this.operationType
                    + ", operationCommands="
                    + this.operationCommands
                    + ", operationContext="
                    + this.operationContext
                    + ", operator="
                    + this.operator
                    + ", operatorType="
                    + this.operatorType
                    + ", operatorIp="
                    + this.operatorIp
                    + ", operationResult="
                    + this.operationResult
                    + ", operationTime="
                    + this.operationTime
                    + ", operationEndTime="
                    + this.operationEndTime
                    + ", logPrintTime="
                    + this.logPrintTime
                    + ", appId="
                    + this.appId
                    + ", subAppId="
                    + this.subAppId
                    + ")";
        }
    }
}
