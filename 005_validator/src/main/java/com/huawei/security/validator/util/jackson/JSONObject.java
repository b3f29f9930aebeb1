/*
 * A Map backed by an insertion-ordered map of properties, built from JSON text or from any object
 * by passing it through Jackson. Nested maps and collections are converted recursively into
 * JSONObject and JSONArray, with this class and JSONArray calling each other. put also turns
 * string values that look like JSON objects or arrays into those types, and toString writes the
 * properties back out with a mapper from JsonJacksonUtil.
 */
package com.huawei.security.validator.util.jackson;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;

/**
 * JSON 对象的实现类，重写的实现了Map和Serializable的接口 根据Json object 里对应的属性，重写了Map的方法
 *
 */
public class JSONObject implements Map<String, Object>, Serializable {
    private static final long serialVersionUID = -54719329954411374L;

    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * A LinkedHashMap keeps insertion order, so toString emits keys in the order they were parsed
     * or put.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * 从传过来的对象中获取1个JSON对象
     *
     * @param obj 原始json对象
     * @param <T> 对象类型
     * @return JSON对象
     * @throws JSONException 可能抛出异常
     */
    public static <T> JSONObject fromObject(T obj) throws JSONException {
        ObjectMapper objectMapper = JsonJacksonUtil.initMapper();
        return fromObject(obj, objectMapper);
    }

    /**
     * 从传过来的对象中获取1个JSON对象
     *
     * @param obj 原始json对象
     * @param objectMapper Jackson json库进行序列化和反序列化的主要类
     * @param <T> 对象类型
     * @return JSON对象
     * @throws JSONException 可能抛出异常
     */
    public static <T> JSONObject fromObject(T obj, ObjectMapper objectMapper)
        throws JSONException {
        // null yields an empty object, and an existing JSONObject is returned as the same
        // instance.
        if (obj == null) {
            return new JSONObject();
        }
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        JSONObject json = new JSONObject();
        try {
            Map<String, Object> ret = null;
            // A string is read directly as a JSON object; any other object is written to JSON and
            // read back as a map, so a bean becomes a map of its serialized properties. A string
            // holding a JSON array cannot be read as a map, and that failure surfaces as a
            // JSONException.
            if (obj instanceof String) {
                ret = objectMapper.readValue(obj.toString(),
                    new TypeReference<Map<String, Object>>() {
                    });
            } else {
                String jsonString = objectMapper.writeValueAsString(obj);
                ret = objectMapper.readValue(jsonString,
                    new TypeReference<Map<String, Object>>() {
                    });
            }
            // ret is null when the text is the JSON literal null, which leaves the result empty.
            if (ret != null) {
                convertProperty(json, ret, null, objectMapper);
            }
        } catch (IOException e) {
            LOG.error("[WSF-ParamValidate] Gets JSONObject from object failed.");
            throw new JSONException("Gets JSONObject from object failed.", e);
        }
        return json;
    }

    /**
     * Keys found in ignoreProperties are skipped; fromObject passes null, so every key is copied.
     */
    private static void convertProperty(JSONObject json, Map<String, Object> ret,
        Set<String> ignoreProperties, ObjectMapper objectMapper) {
        for (Entry<String, Object> entry : ret.entrySet()) {
            String key = entry.getKey();
            if (ignoreProperties != null && ignoreProperties.contains(key)) {
                continue;
            }
            json.properties.put(key, transformValueToJson(entry.getValue(),
                objectMapper).orElse(null));
        }
    }

    /**
     * Maps become JSONObject and collections become JSONArray, while scalars and values already of
     * those types pass through unchanged.
     */
    private static <T> Optional<Object> transformValueToJson(T value, ObjectMapper objectMapper) {
        if (value instanceof Map && !(value instanceof JSONObject)) {
            return Optional.ofNullable(fromObject(value, objectMapper));
        } else if (value instanceof Collection && !(value instanceof JSONArray)) {
            return Optional.ofNullable(JSONArray.fromObject(value, objectMapper));
        }
        return Optional.ofNullable(value);
    }

    /**
     * Any failure here is thrown as an unchecked JSONException.
     */
    @Override
    public String toString() throws JSONException {
        try {
            ObjectMapper objectMapper = JsonJacksonUtil.initMapper();
            return objectMapper.writeValueAsString(properties);
        } catch (JsonProcessingException e) {
            LOG.error("[WSF-ParamValidate] Convert JSONObject to string failed.");
            throw new JSONException("Convert JSONObject to string failed.", e);
        }
    }

    /**
     * Comparison is against any Map, so a JSONObject equals a plain map holding the same entries;
     * hashCode likewise uses only properties, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Map)) {
            return false;
        }
        return properties.equals(obj);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    /**
     * 清空属性
     */
    public void clear() {
        properties.clear();
    }

    /**
     * 判断属性是否包含指定键
     *
     * @param key 键对象
     * @return 返回包含状态
     */
    public boolean containsKey(Object key) {
        return properties.containsKey(key);
    }

    /**
     * 判断属性是否包含指定值
     *
     * @param value 属性值
     * @return 返回包含状态
     */
    public boolean containsValue(Object value) {
        return properties.containsValue(value);
    }

    /**
     * 获取属性集合
     *
     * @return 返回属性的集合
     */
    public Set<Map.Entry<String, Object>> entrySet() {
        return properties.entrySet();
    }

    /**
     * 根据属性名获取属性值
     *
     * @param key 属性名
     * @return 属性值
     */
    public Object get(Object key) {
        return properties.get(key);
    }

    /**
     * 判断属性是否为空
     *
     * @return 为空状态
     */
    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * 获取所有属性名
     *
     * @return 所有属性名
     */
    public Set<String> keySet() {
        return properties.keySet();
    }

    /**
     * 放入键和值
     *
     * @param key 键
     * @param value 值
     * @return 原有的属性值，值为空时返回当前对象
     * @throws JSONException 可能抛出异常
     */
    public Object put(String key, Object value) throws JSONException {
        // A null key throws. A null value is not stored, leaves any existing entry unchanged and
        // returns this object instead of the previous value.
        ObjectMapper objectMapper = JsonJacksonUtil.initMapper();
        if (key == null) {
            LOG.error("[WSF-ParamValidate] The key for putting to JSONObject is empty.");
            throw new JSONException("Json error, The key for putting to JSONObject is empty.");
        }
        if (value == null) {
            LOG.info("[WSF-ParamValidate] The value for putting to JSONObject is empty.");
            return this;
        }
        Object tempValue = null;
        // Strings go through convertStr2Json, so a value such as "[1,2]" is stored as a JSONArray
        // rather than as text.
        if (value instanceof String) {
            tempValue = convertStr2Json((String) value, objectMapper).orElse(null);
        } else if (value instanceof Map && !(value instanceof JSONObject)) {
            tempValue = fromObject(value, objectMapper);
        } else if (value instanceof Collection && !(value instanceof JSONArray)) {
            tempValue = JSONArray.fromObject(value, objectMapper);
        } else {
            tempValue = value;
        }
        // Returns the value previously stored under the key, or null if there was none.
        return properties.put(key, tempValue);
    }

    /**
     * 添加键和值对于map对象
     *
     * @param map 添加的map对象
     * @throws JSONException 可能抛出异常
     */
    public void putAll(Map<? extends String, ? extends Object> map) throws JSONException {
        // Each entry goes through put and so follows the same conversion and null rules. A null
        // key throws partway through, and entries put before it stay in place.
        if (map == null) {
            LOG.error("[WSF-ParamValidate] The map for adding to json is null.");
            throw new JSONException("Json error, The map for adding to json is null.");
        }
        for (Entry<? extends String, ? extends Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            put(key, value);
        }
    }

    /**
     * 移除指定属性值
     *
     * @param key 属性名
     * @return 属性值
     */
    public Object remove(Object key) {
        return properties.remove(key);
    }

    /**
     * 获取属性的大小
     *
     * @return 返回属性的大小
     */
    public int size() {
        return properties.size();
    }

    /**
     * 获取属性值的集合
     *
     * @return 属性值的集合
     */
    public Collection<Object> values() {
        return properties.values();
    }

    /**
     * A string is treated as JSON only when it starts and ends with matching braces or brackets.
     * For example, "{\"a\":1}" becomes a JSONObject and "[1,2]" becomes a JSONArray, while
     * "{oops}" fails to parse and is kept as the raw string. A string with leading whitespace
     * stays plain text.
     */
    private Optional<Object> convertStr2Json(String value, ObjectMapper objectMapper) {
        try {
            if (value.startsWith("{") && value.endsWith("}")) {
                return Optional.ofNullable(fromObject(value, objectMapper));
            } else if (value.startsWith("[") && value.endsWith("]")) {
                return Optional.ofNullable(JSONArray.fromObject(value, objectMapper));
            }
            return Optional.ofNullable(value);
        } catch (JSONException e) {
            LOG.error("[WSF-ParamValidate] Can't convert string to JSON Object: JSONException.");
            return Optional.of(value);
        }
    }
}
