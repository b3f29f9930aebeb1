package com.huawei.his.xarmor.dm.sdk.common.mask;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;
import com.huawei.his.xarmor.dm.sdk.common.IDataMask;
import com.huawei.his.xarmor.dm.sdk.constants.Constant;
import com.huawei.his.xarmor.dm.sdk.entity.JsonIdentify;
import com.huawei.his.xarmor.dm.sdk.entity.TextIdentify;

import java.util.Set;

/**
 * 脱敏工厂类
 */
public class DataMaskFactory {

    /**
     * Read once when the class loads, from DM_SDK_LOG_MAX_LENGTH (system property or environment
     * variable), with a default of 2048. A non-numeric value makes parseInt throw and class
     * initialization fail.
     */
    static final int MAX_LENGTH = Integer.parseInt(CommonUtils.getSystemPropertyOrEnvVar(Constant.DM_SDK_LOG_MAX_LENGTH,
            "2048"));

    /**
     * 获取日志打印脱敏实例
     * @param strategyRules 脱敏规则
     *
     * @return 日志打印脱敏实例
     */
    public static IDataMask<TextIdentify, String> getLogInstance(String strategyRules) {
        // Log instances are always truncated at MAX_LENGTH and marked auto, so their statistics
        // carry "1".
        return new LogDataMask().buildMaxTextLength(MAX_LENGTH).buildStrategy(strategyRules).buildAuto();
    }

    /**
     * 获取文本脱敏实例
     *
     * @param strategyRules 脱敏规则
     * @param maxLength 文本脱敏最大长度
     *
     * @return 文本脱敏实例
     */
    public static IDataMask<TextIdentify, String> getTextInstance(String strategyRules, final int maxLength) {
        // Text instances keep auto "0".
        return new TextDataMask().buildMaxTextLength(maxLength).buildStrategy(strategyRules);
    }

    /**
     * 获取json脱敏实例
     *
     * @param strategyRules 脱敏规则
     * @param maxLength JSON脱敏最大长度
     *
     * @return JSON脱敏实例
     */
    public static IDataMask<JsonIdentify, String> getJsonInstance(String strategyRules, final int maxLength) {
        // Each call builds a new instance, because JsonDataMask keeps the identify list and the
        // mask result in fields.
        return new JsonDataMask().buildStrategy(strategyRules).buildJsonStrMaxLength(maxLength);
    }

    /**
     * 获取json脱敏实例
     *
     * @param strategyRules 脱敏规则
     * @param maxLength JSON脱敏最大长度
     * @param isJsonIdentify 对json脱敏还是识别
     *
     * @return JSON脱敏实例
     */
    public static IDataMask<JsonIdentify, String> getJsonInstance(String strategyRules, final int maxLength,
            final boolean isJsonIdentify) {
        return new JsonDataMask().buildStrategy(strategyRules).buildJsonStrMaxLength(maxLength)
                .buildIsJsonIdentify(isJsonIdentify);
    }

    /**
     * 获取json脱敏实例
     *
     * @param strategyRules 脱敏规则
     * @param maxLength JSON脱敏最大长度
     *
     * @return JSON脱敏实例
     */
    public static IDataMask<JsonIdentify, String> getFilterJsonInstance(String strategyRules, final int maxLength) {
        return new JsonDataMask().buildStrategy(strategyRules).buildJsonStrMaxLength(maxLength).buildAuto();
    }

    /**
     * 获取json脱敏实例,可忽略对某些key脱敏
     *
     * @param rules 脱敏规则
     * @param maxLength JSON脱敏最大长度
     * @param ignoreDataMaskKey 需要忽略的Key
     *
     * @return JSON脱敏实例
     */
    public static IDataMask<JsonIdentify, String> getJsonInstance(String rules, final int maxLength,
            Set<String> ignoreDataMaskKey) {
        // Keys are compared exactly, case included. A matching key skips its whole value, nested
        // objects too.
        return new JsonDataMask().buildStrategy(rules).buildJsonStrMaxLength(maxLength)
                .buildIgnoreDataMaskKey(ignoreDataMaskKey);
    }
}
