/*
 * Holds shared constants: configuration key names, flag strings and numeric limits, all implicitly
 * public static final. Values built with getSystemPropertyOrEnvVar are read once, when the
 * interface is initialized, so later property changes are not seen. MAX_DATA_LENGTH and
 * MAX_DATA_10000_LENGTH read the same key, dm.sdk.max.data.length, and differ only in their
 * default, 10000 versus 100000; when the key is set, both take the same number, and a non-numeric
 * value makes Integer.parseInt throw during initialization. SPECIAL_CHAR_LIST splits its
 * 12-character literal with an empty regex, giving one single-character string per character in a
 * fixed-size list. START_CHINESE and END_CHINESE bound the CJK Unified Ideographs block.
 */
package com.huawei.his.xarmor.dm.sdk.constants;

import com.huawei.his.xarmor.dm.algorithm.util.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 公共常量类
 */
public interface Constant {

    /**
     * These are compared as strings; DEFAULT_FALSE is the fallback TextDataMask passes when
     * reading dm.sdk.mask.switch, so masking in identifyText is off unless configured.
     */
    String DEFAULT_TRUE = "true";
    String DEFAULT_FALSE = "false";
    String WEAK_PASSWORD_STRATEGY = "weakPasswordStrategy";
    String DEFAULT_SPLIT_SYMBOL = "\r\n";

    String DM_SDK_SPLIT_SYMBOL_KEY = "dm.sdk.split.symbol";
    String DM_SDK_IGNORE_SPECIAL_CHAR = "dm.sdk.ignore.special.char";
    String GLOBAL_STATIC_RULE_SWITCHES = "dm.sdk.static.rule.switches";
    String STATIC_RULE_OFF_SWITCHES = "dm.sdk.static.rule.off.switches";
    String CUSTOM_REGULAR_RULE = "dm.sdk.custom.regular.rule";
    String CUSTOM_FIELD_RULE = "dm.sdk.custom.field.rule";
    String DM_SDK_LOG_MAX_LENGTH = "DM_SDK_LOG_MAX_LENGTH";
    String DM_CERT_HTTPS_PROTOCOLS = "dm.sdk.cert.https.protocols";
    String IGNORE_ESCAPE_CHAR = "dm.sdk.ignore.escape.char";
    String DM_SDK_IAM_MASTER_URL = "dm.sdk.iam.master.url";
    String DM_SDK_DM_MASTER_URL = "dm.sdk.dm.master.url";
    String DM_SDK_IGNORE_DEFAULT_RULE = "dm.sdk.ignore.default.rule";
    /**
     * 数据识别最长长度
     */
    int MAX_DATA_LENGTH = Integer.parseInt(CommonUtils.getSystemPropertyOrEnvVar("dm.sdk.max.data.length", "10000"));
    /**
     * 数据识别最长长度
     */
    int MAX_DATA_10000_LENGTH = Integer.parseInt(CommonUtils.getSystemPropertyOrEnvVar("dm.sdk.max.data.length", "100000"));
    /**
     * 识别类型
     */
    String IDENTIFY_TYPE = "1";
    /**
     * 数据识别脱敏开关
     */
    String DM_SDK_MASK_SWITCH = "dm.sdk.mask.switch";
    /**
     * 弱密码库策略开关
     */
    String DM_SDK_WEAK_PASSWORD_LIBRARY_SWITCH = "dm.sdk.weak.password.library.switch";
    /**
     * 数据识别最长长度
     */
    String DM_SDK_MAX_DATA_LENGTH = "dm.sdk.max.data.length";
    /**
     * 数据识别熵值
     */
    String DM_SDK_ENTROPY_VALUE = "dm.sdk.entropy.value";

    /**
     * 弱密码库脱敏的策略
     */
    String DM_SDK_WEAK_PASSWORD_LIBRARY_STRATEGY = "dm.sdk.weak.password.library.strategy";

    /**
     * 多个账号密码分隔符
     */
    String DM_SDK_IDENTIFY_SEPARATOR_SYMBOL = "dm.sdk.identify.separator.symbol";
    /**
     * 创建人字段
     */
    String SDK_LOG_CREATE_BY = "dm-sdk";
    /**
     * 数据脱敏策略创建时命中数据记录记录 type
     */
    String DM_SDK_RECORD_TYPE = "DR";
    /**
     * 识别值默认返回
     */
    String AUTO_TRUE = "1";
    /**
     * 系统默认脱敏策略
     */
    String SYSTEM_DEFAULT = "systemDefault";

    /**
     * 键规则type
     */
    String RULE_KEY_TYPE = "keyStrategyRules";

    /**
     * 值规则type
     */
    String RULE_VALUE_TYPE = "valueStrategyRules";
    /**
     * 全部
     */
    String RULE_ALL_TYPE = "all";
    /**
     * sdk来源标识
     */
    String DM_SDK = "dm_sdk";

    /**
     * 脱敏 超时时间
     */
    String DM_SDK_TIME_OUT = "dm.sdk.time.out";

    /**
     * 多线程脱敏 超时时间
     */
    String DM_SDK_THREAD_TIME_OUT = "dm.sdk.thread.time.out";
    /**
     * 行号附加信息
     */
    String LINE_TAG = "LINE:";
    /**
     * 行号所占的长度
     */
    int LINE_TAG_LEN = 22;
    String DM_PASSWORD = "password";
    /**
     * 起始中文
     */
    char START_CHINESE = '\u4e00';
    /**
     * 结束中文
     */
    char END_CHINESE = '\u9fff';

    /**
     * 上报开关
     */
    String DM_SDK_REPORT_SWITCH = "dm.sdk.report.switch";
    /**
     * 上报时间间隔
     */
    String DM_SDK_INTERVAL_TIME = "dm.sdk.interval.time";

    /**
     * 特殊字符集合
     */
    List<String> SPECIAL_CHAR_LIST = Arrays.asList("[!@#$%^&*\\~+".split(""));

}
