/*
 * Builds a new ObjectMapper on every call: unknown properties are ignored, single-quoted JSON is
 * accepted, and null properties are written through CustomSerializerProvider. Nothing is cached,
 * so each caller gets an independent mapper.
 */
package com.huawei.security.validator.util.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 重写json的白名单类
 *
 */
public class JsonJacksonUtil {
    /**
     * ObjectMapper的初始化过程
     *
     * @return 初始化的ObjectMapper对象
     */
    public static ObjectMapper initMapper() {
        ObjectMapper defaultObjMapper = new ObjectMapper();

        // 忽略json字符串中不识别的属性
        defaultObjMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Allows input such as {'a':1} to parse as well as the standard double-quoted form.
        defaultObjMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);

        // 配置null处理方式， 遇null转空字符串
        CustomSerializerProvider sp = new CustomSerializerProvider();
        defaultObjMapper.setSerializerProvider(sp);

        return defaultObjMapper;
    }
}
