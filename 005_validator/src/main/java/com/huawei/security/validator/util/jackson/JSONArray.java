/*
 * A list built from JSON text, a Collection or a String[] by parsing it with Jackson. Nested JSON
 * objects become JSONObject and nested arrays become JSONArray, by calling JSONObject.fromObject
 * and this class in turn. The contents live in the private elements list, and get, size, isEmpty,
 * iterator, equals, hashCode and toString read only that list.
 */
package com.huawei.security.validator.util.jackson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * JSON 数组白名单模块重写的继承于ArrayList,实现List的接口的类
 *
 */
public class JSONArray extends ArrayList<Object> {
    private static final long serialVersionUID = 5871970967397101346L;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * Filled only by convertElement while an instance is being built.
     */
    private final List<Object> elements = new ArrayList<>(10);

    /**
     * 获取一个JSONArray对象
     *
     * @param object 原始json对象
     * @param <T> 对象类型，可能是String，Collection或者String[]
     * @return JSONArray对象
     * @throws JSONException 可能抛出异常
     */
    public static <T> JSONArray fromObject(T object) throws JSONException {
        // Builds a new mapper on each call, configured by JsonJacksonUtil.
        ObjectMapper objectMapper = JsonJacksonUtil.initMapper();
        return fromObject(object, objectMapper);
    }

    /**
     * 获取一个JSONArray对象
     *
     * @param object 原始json对象
     * @param objectMapper Jackson json库进行序列化和反序列化的主要类
     * @param <T> 对象类型
     * @return JSONArray对象
     * @throws JSONException 可能抛出异常
     */
    public static <T> JSONArray fromObject(T object, ObjectMapper objectMapper)
        throws JSONException {
        // An existing JSONArray is returned as the same instance, not copied.
        if (object instanceof JSONArray) {
            return (JSONArray) object;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            // A string is parsed as a JSON array. Collections and String[] are first written out
            // as JSON text and then sent back through the string branch, so their elements come
            // out as parsed JSON values. For example, a list holding 1 and a map {a=2} becomes
            // "[1,{\"a\":2}]" and then the elements 1 and a JSONObject. Any other input, including
            // null, yields an empty JSONArray.
            if (object instanceof String) {
                List<Object> list = objectMapper
                    .readValue(object.toString(), new TypeReference<List<Object>>() {
                    });
                convertElement(jsonArray, list, objectMapper);
            } else if (object instanceof Collection || (object instanceof String[])) {
                String arrayStr = objectMapper.writeValueAsString(object);
                return fromObject(arrayStr, objectMapper);
            }
        } catch (IOException e) {
            LOG.error("[WSF-ParamValidate] Gets JSONArray from object failed.");
            throw new JSONException("Gets JSONArray from object failed.", e);
        }
        return jsonArray;
    }

    /**
     * Copies the parsed values into array.elements, wrapping maps as JSONObject and collections as
     * JSONArray; values that are already these types, and scalars, are kept as they are.
     */
    private static void convertElement(
        JSONArray array, List<?> list, ObjectMapper objectMapper) {
        if (list == null) {
            return;
        }
        Object tempEle = null;
        for (Object ele : list) {
            if (ele instanceof Map && !(ele instanceof JSONObject)) {
                tempEle = JSONObject.fromObject(ele, objectMapper);
            } else if (ele instanceof Collection && !(ele instanceof JSONArray)) {
                tempEle = fromObject(ele, objectMapper);
            } else {
                tempEle = ele;
            }
            array.elements.add(tempEle);
        }
    }

    @Override
    public Object get(int index) {
        return elements.get(index);
    }

    /**
     * Serializes only elements, with a mapper from JsonJacksonUtil, so null members follow that
     * mapper's settings. JSONException must be unchecked, since an override of toString cannot
     * declare a checked exception.
     */
    @Override
    public String toString() throws JSONException {
        try {
            ObjectMapper objectMapper = JsonJacksonUtil.initMapper();
            return objectMapper.writeValueAsString(elements);
        } catch (JsonProcessingException e) {
            LOG.error("[WSF-ParamValidate] Converts JSONArray to String failed.");
            throw new JSONException("Converts JSONArray to String failed.", e);
        }
    }

    /**
     * 校验元素的类型是JSON数组
     *
     * @return 返回true
     */
    public boolean isArray() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Iterator<Object> iterator() {
        return elements.iterator();
    }

    /**
     * Two arrays are equal only when their classes are exactly the same and their elements lists
     * are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        JSONArray objects = (JSONArray) object;
        return elements.equals(objects.elements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), elements);
    }
}
