/*
 * Holds the inputs of one sensitive-data request: strategy ids, text with its type, a list of
 * InputData, a custom SensitiveDataEntity with its surrounding strings, an interface type and task
 * types. Callers outside the package create it only through the nested builder, because the
 * constructor is package-private. Each builder setter stores one value and returns the same
 * builder, so calls chain in any order. build() then hands every stored value to the constructor,
 * null where a setter was never called.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Builder;
import lombok.Data;

import java.util.LinkedList;
import java.util.List;

@Data
@Builder
public class SensitiveDataStrategy {
    //识别策略id
    private String identifyStrategyId;
    //过滤策略id
    private String precisesStrategyId;
    //关键字策略id
    private String keywordStrategyId;
    //文本内容
    private String text;
    //文本内容类型
    private String stringType;
    //文件内容
    private LinkedList<InputData> data;
    //自定义敏感信息
    private SensitiveDataEntity sensitiveData;
    //自定义敏感信息的前后缀
    private LinkedList<String> context;

    private String interfaceType;

    private List<String> taskType;

    /**
     * Assigns each argument as given, with no null check and no copy. The two LinkedList arguments
     * and taskType therefore stay shared with whoever passed them, and later changes to those
     * lists show up in this object.
     */
    SensitiveDataStrategy(String identifyStrategyId, String precisesStrategyId, String keywordStrategyId, String text,String stringType, LinkedList<InputData> data, SensitiveDataEntity sensitiveData, LinkedList<String> context, String interfaceType, List<String> taskType) {
        this.identifyStrategyId = identifyStrategyId;
        this.precisesStrategyId = precisesStrategyId;
        this.keywordStrategyId = keywordStrategyId;
        this.text = text;
        this.stringType = stringType;
        this.data = data;
        this.sensitiveData = sensitiveData;
        this.context = context;
        this.interfaceType = interfaceType;
        this.taskType = taskType;
    }

    /**
     * Returns a fresh builder on each call with every field null, so separate builders never share
     * pending values.
     */
    public static SensitiveDataStrategyBuilder builder() {
        return new SensitiveDataStrategyBuilder();
    }

    /**
     * Mirrors the outer fields one for one and keeps them until build(). Calling build() twice on
     * the same builder gives two distinct objects that point at the same list instances.
     */
    public static class SensitiveDataStrategyBuilder {
        private String identifyStrategyId;
        private String precisesStrategyId;
        private String keywordStrategyId;
        private String text;
        private String stringType;
        private LinkedList<InputData> data;
        private SensitiveDataEntity sensitiveData;
        private LinkedList<String> context;
        private String interfaceType;
        private List<String> taskType;

        SensitiveDataStrategyBuilder() {
        }

        public SensitiveDataStrategyBuilder identifyStrategyId(String identifyStrategyId) {
            this.identifyStrategyId = identifyStrategyId;
            return this;
        }

        public SensitiveDataStrategyBuilder precisesStrategyId(String precisesStrategyId) {
            this.precisesStrategyId = precisesStrategyId;
            return this;
        }

        public SensitiveDataStrategyBuilder keywordStrategyId(String keywordStrategyId) {
            this.keywordStrategyId = keywordStrategyId;
            return this;
        }

        public SensitiveDataStrategyBuilder text(String text) {
            this.text = text;
            return this;
        }

        public SensitiveDataStrategyBuilder stringType(String stringType) {
            this.stringType = stringType;
            return this;
        }

        /**
         * Keeps the caller's list reference rather than copying it, so filling the list after this
         * call still affects the built object.
         */
        public SensitiveDataStrategyBuilder data(LinkedList<InputData> data) {
            this.data = data;
            return this;
        }

        public SensitiveDataStrategyBuilder sensitiveData(SensitiveDataEntity sensitiveData) {
            this.sensitiveData = sensitiveData;
            return this;
        }

        public SensitiveDataStrategyBuilder context(LinkedList<String> context) {
            this.context = context;
            return this;
        }

        public SensitiveDataStrategyBuilder interfaceType(String interfaceType) {
            this.interfaceType = interfaceType;
            return this;
        }

        /**
         * taskType accepts any List implementation, unlike data and context, which must be
         * LinkedList.
         */
        public SensitiveDataStrategyBuilder taskType(List<String> taskType) {
            this.taskType = taskType;
            return this;
        }

        /**
         * The argument order must match the constructor's parameter order exactly. Five parameters
         * are Strings, so swapping two of them would still compile but would put values into the
         * wrong fields.
         */
        public SensitiveDataStrategy build() {
            return new SensitiveDataStrategy(identifyStrategyId, precisesStrategyId, keywordStrategyId, text,stringType, data, sensitiveData, context, interfaceType,taskType);
        }

        /**
         * Prints text, data and context in full. The lists use their own toString, so a large data
         * list yields a long string.
         */
        @Override
        public String toString() {
            return "SensitiveDataStrategy.SensitiveDataStrategyBuilder(identifyStrategyId=" + this.identifyStrategyId + ", precisesStrategyId=" + this.precisesStrategyId + ", keywordStrategyId=" + this.keywordStrategyId + ", text=" + this.text  + ", stringType=" + this.stringType + ", data=" + this.data + ", sensitiveData=" + this.sensitiveData + ", context=" + this.context + ", interfaceType=" + this.interfaceType + ", taskType=" + this.taskType + ")";
        }
    }

}
