/*
 * Builds a new JSON parser on every call from the common config held by FileCache. A class path,
 * when set, takes precedence over the parser type; otherwise the type picks one of the built-in
 * parsers, or its performance variant. Loading failures and unknown names are logged. Those cases,
 * and an empty setting, all end in DefaultUserDefinedProcess instead of an exception, so callers
 * always get a parser back.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.bean.CommonConfigsBean;
import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.Locale;

import org.slf4j.Logger;

/**
 * Picks the JSON parser named by the json-parser element of the common config: a class path, or a type
 * (fastjson, gson, jackson, orgjson, each with a "-performance" variant). Without either, the org.json
 * parser is used.
 */
public final class JsonParseFactory {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    private static final String PERFORMANCE_SUFFIX = "-performance";

    private JsonParseFactory() {
    }

    /**
     * 获取json解析器
     *
     * @return JsonParseInterface
     */
    public static JsonParseInterface getJsonParser() {
        CommonConfigsBean configsBean = FileCache.getInstance().getCommonConfigsBean();
        String classPath = configsBean.getClassPath();
        if (EmptyUtils.hasText(classPath)) {
            try {
                // Requires a no-argument constructor. A missing class, a missing or inaccessible
                // constructor, or a constructor or static initializer that throws is caught below.
                Object parser = Class.forName(classPath).getDeclaredConstructor().newInstance();
                if (parser instanceof JsonParseInterface) {
                    return (JsonParseInterface) parser;
                }
                LOG.error("[WSF-ParamValidate] The json parser {} does not implement JsonParseInterface.",
                    LogUtils.cleanLog(classPath));
            } catch (ReflectiveOperationException | LinkageError e) {
                LOG.error("[WSF-ParamValidate] Load json parser {} failed.", LogUtils.cleanLog(classPath));
            }
            // Reached after a wrong type or a failed load alike, so a bad class path never falls
            // through to the parser type.
            return new DefaultUserDefinedProcess();
        }
        String type = configsBean.getJsonParserType();
        if (!EmptyUtils.hasText(type)) {
            return new DefaultUserDefinedProcess();
        }
        // Case and surrounding blanks are ignored: ' Jackson-Performance ' becomes
        // 'jackson-performance', which sets isPerformance and leaves 'jackson' for the switch.
        String name = type.trim().toLowerCase(Locale.ENGLISH);
        boolean isPerformance = name.endsWith(PERFORMANCE_SUFFIX);
        if (isPerformance) {
            name = name.substring(0, name.length() - PERFORMANCE_SUFFIX.length());
        }
        switch (name) {
            case "fastjson":
                return isPerformance ? new FastJsonPerformanceProcess() : new FastJsonProcess();
            case "gson":
                return isPerformance ? new GsonPerformanceProcess() : new GsonJsonProcess();
            case "jackson":
                return isPerformance ? new JacksonPerformanceProcess() : new JacksonJsonProcess();
            case "orgjson":
                // Plain orgjson gives the same default parser as an empty or unknown type.
                return isPerformance ? new OrgJsonPerformanceProcess() : new DefaultUserDefinedProcess();
            default:
                LOG.error("[WSF-ParamValidate] Unknown json parser type {}, use org.json.", LogUtils.cleanLog(type));
                return new DefaultUserDefinedProcess();
        }
    }
}
