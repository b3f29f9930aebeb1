/*
 * Holds one shared set of throwable-masking settings: the Throwable classes whose messages count
 * as sensitive, a line separator and the replacement text. init() reads all three from Log4j's
 * PropertiesUtil and replaces any earlier set. Until init() runs, the getters return the defaults:
 * an empty set, "\n" and " ***". isSensitiveThrowable checks a throwable against the set, and
 * subclasses also match.
 */
package com.huawei.his.xarmor.dm.sdk.exception.filter;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.PropertiesUtil;

/**
 * 数据脱敏引擎配置-异常配置
 *
 */
public class ThrowableMsgFilterConfig {

    /**
     * 日志记录器
     */
    private static final Logger LOGGER = LogManager.getLogger(CustomThrowablePatternConverter.class);

    /**
     * 实例化
     */
    private static final ThrowableMsgFilterConfig INSTANCE = new ThrowableMsgFilterConfig();

    /**
     * 敏感异常集
     */
    private Set<Class<?>> sensitiveMsgBaseThrowables = new HashSet<>();

    /**
     * 换行符
     */
    private String lineSeparator = "\n";

    /**
     * 匿名替换信息
     */
    private String anonymousMsg = " ***";

    private ThrowableMsgFilterConfig() {
        LOGGER.info("classLoader:{}", getClass().getClassLoader());
    }

    /**
     * 获取配置的实例
     *
     * @return 实例
     */
    public static ThrowableMsgFilterConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化变量
     */
    public void init() {
        // 获取配置的敏感内容
        sensitiveMsgBaseThrowables = new HashSet<>();
        // msgExBlacklist holds a comma-separated list of fully qualified class names, e.g.
        // "java.sql.SQLException, java.io.IOException". Each entry is trimmed, and empty entries
        // are skipped.
        String option = PropertiesUtil.getProperties().getStringProperty("msgExBlacklist");
        if (option != null && !option.isEmpty()) {
            String[] array = option.split(",");
            if (array.length > 0) {
                for (String blackList : array) {
                    blackList = blackList.trim();
                    if (blackList.length() > 0) {
                        try {
                            // An entry that cannot be found, or that does not extend Throwable, is
                            // logged and left out, and the remaining entries are still processed.
                            Class<?> clazz = Class.forName(blackList);
                            if (Throwable.class.isAssignableFrom(clazz)) {
                                sensitiveMsgBaseThrowables.add(clazz);
                            } else {
                                LOGGER.error("Illegal msgExBlacklist element for class not inherit from Throwable: {}",
                                    blackList);
                            }
                        } catch (ClassNotFoundException e) {
                            LOGGER.error("Illegal msgExBlacklist element for class not found: {}", blackList);
                        }
                    }
                }
            }
        }

        // 获取其他
        lineSeparator = PropertiesUtil.getProperties().getStringProperty("xcwExLineSeparator", "\n");
        // Missing keys fall back to the same defaults as the field initializers.
        anonymousMsg = PropertiesUtil.getProperties().getStringProperty("xcwExAnonymousMsg", " ***");
    }

    /**
     * 获取敏感异常类集合
     *
     * @return 敏感异常类集合
     */
    public Set<Class<?>> getSensitiveMsgBaseThrowables() {
        return sensitiveMsgBaseThrowables;
    }

    /**
     * 是否属于敏感须脱敏的异常
     *
     * @param throwable 输入
     * @return true-敏感异常，需要脱敏
     */
    public boolean isSensitiveThrowable(Throwable throwable) {
        // Matches when the throwable's class equals or extends any configured class. For example,
        // with java.io.IOException configured, a FileNotFoundException counts as sensitive.
        return sensitiveMsgBaseThrowables != null &&
            sensitiveMsgBaseThrowables.stream()
                .anyMatch(clazz -> clazz.isAssignableFrom(throwable.getClass()));
    }

    /**
     * 获取分割符
     *
     * @return 换行符
     */
    public String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * 获取匿名替换信息
     *
     * @return 统一打印的替换字符
     */
    public String getAnonymousMsg() {
        return anonymousMsg;
    }
}
