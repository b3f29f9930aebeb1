/*
 * Picks one JSON pre-checker for the whole process when the class loads. It uses the class named
 * in the common configuration, or DefaultJsonChecker when no class is named. It falls back to
 * DefaultJsonChecker again if the chosen class cannot be loaded or instantiated, or is not a
 * JsonChecker. getJsonChecker then returns that shared instance.
 */
package com.huawei.security.validator.web;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.log.WSFValidatorLog;
import com.huawei.security.validator.util.EmptyUtils;

import org.slf4j.Logger;

/**
 * JsonCheckerFactory 加载json数据结构类型检查的类
 *
 */
public final class JsonCheckerFactory {
    /**
     * 日志对象
     */
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * JsonChecker对象
     */
    private static JsonChecker jsonChecker = null;

    static {
        Class<?> clazz = null;
        try {
            String classPath = FileCache.getInstance().getCommonConfigsBean().getJsonPreCheckPath();
            if (!EmptyUtils.isEmpty(classPath)) {
                // The configured class needs an accessible no-argument constructor; only the three
                // caught reflection exceptions lead to the fallback below.
                clazz = Class.forName(classPath);
            } else {
                LOG.info("[WSF-ParamValidate] The classpath is empty, it will use WSF JsonChecker.");
                clazz = Class.forName("com.huawei.security.validator.web.DefaultJsonChecker");
            }
            Object jsonCheckerInstance = clazz.newInstance();
            // An object that is not a JsonChecker is dropped without logging, which leaves
            // jsonChecker null so that the fallback runs.
            if (jsonCheckerInstance instanceof JsonChecker) {
                jsonChecker = (JsonChecker) jsonCheckerInstance;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
            LOG.error(ex.getMessage());
        }
        if (jsonChecker == null) {
            LOG.info("[WSF-ParamValidate] The checker have failed, it will use wsf JsonChecker default handle.");
            try {
                clazz = Class.forName("com.huawei.security.validator.web.DefaultJsonChecker");
                Object jsonCheckerInstance = clazz.newInstance();
                if (jsonCheckerInstance instanceof JsonChecker) {
                    jsonChecker = (JsonChecker) jsonCheckerInstance;
                } else {
                    LOG.error("[WSF-ParamValidate] Can't creat a new json checker instance.");
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                LOG.error(ex.getMessage());
            }
        }
    }

    /**
     * 构造函数初始化
     */
    private JsonCheckerFactory() {

    }

    /**
     * 获取JsonChecker的实例对象
     *
     * @return JsonChecker
     */
    public static JsonChecker getJsonChecker() {
        // This is null only if even the default checker could not be created.
        return jsonChecker;
    }
}
