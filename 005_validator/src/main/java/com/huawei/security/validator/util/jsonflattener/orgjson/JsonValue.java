package com.huawei.security.validator.util.jsonflattener.orgjson;

import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p> 功能描述 </p > JSON值(orgJson) 解析工具类
 *
 */
public final class JsonValue implements JsonBaseCore<JsonValue> {
    /**
     * orgJSONValue
     */
    private final Object orgJsonValue;

    /**
     * constructor
     * 构造函数
     * @param jsonValue jsonValue
     */
    public JsonValue(Object jsonValue) {
        this.orgJsonValue = jsonValue;
    }

    /**
     * isObject判断
     * @return this instanceof JSONObject || Map
     */
    @Override
    public boolean isObject() {
        // Accepts both org.json types and plain collections, because JsonArray holds a plain List.
        return orgJsonValue instanceof JSONObject || orgJsonValue instanceof Map;
    }

    /**
     * isArray判断
     * @return this instanceof JSONArray || List
     */
    @Override
    public boolean isArray() {
        return orgJsonValue instanceof List || orgJsonValue instanceof JSONArray;
    }

    /**
     * isString判断
     * @return this not instanceof Map || List
     */
    @Override
    public boolean isString() {
        return !(orgJsonValue instanceof Map) && !(orgJsonValue instanceof List);
    }

    /**
     * 转换为JsonObject
     * @return asObject
     */
    @Override
    public JsonObject asObject() {
        // org.json's JSONObject is converted with toMap, so the resulting JsonObject works over
        // that map rather than the JSONObject.
        if (orgJsonValue instanceof JSONObject) {
            JSONObject orgJsonValueTemp = (JSONObject) orgJsonValue;
            return new JsonObject(orgJsonValueTemp.toMap());
        }

        // Any other value must already be a Map. Otherwise the cast throws ClassCastException, so
        // callers check isObject() first.
        return new JsonObject((Map<String, Object>) orgJsonValue);
    }

    /**
     * 转换为JsonArray
     * @return asArray
     */
    @Override
    public JsonArray asArray() {
        // A JSONArray is converted with toList. Any other value must be a List or the cast throws
        // ClassCastException.
        if (orgJsonValue instanceof JSONArray) {
            JSONArray orgJsonValueTemp = (JSONArray) orgJsonValue;
            return new JsonArray(orgJsonValueTemp.toList());
        }

        return new JsonArray((List<Object>) orgJsonValue);
    }

    /**
     * 返回this
     * @return asValue
     */
    @Override
    public JsonValue asValue() {
        return this;
    }

    /**
     * 返回toString方法内容
     * @return toString
     */
    @Override
    public String asString() {
        return this.orgJsonValue.toString();
    }

    /**
     * 判断原始值是否为null
     * @return isNull
     */
    @Override
    public boolean isNull() {
        // Only a Java null counts. The org.json JSONObject.NULL sentinel is a non-null object and
        // reports false.
        return this.orgJsonValue == null;
    }

    /**
     * hashcode
     * @return int类型hashcode
     */
    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null value instead of throwing.
        return Objects.hashCode(orgJsonValue);
    }

    /**
     * 判断是否相同
     * 1. 判断地址
     * 2. 判断类型
     * 3. 判断元素
     * @param obj 要比较的对象
     * @return 方法结果
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonValue)) {
            return false;
        }
        return Objects.equals(this.orgJsonValue, ((JsonValue) obj).orgJsonValue);
    }

    /**
     * toString方法
     * @return toString方法结果
     */
    @Override
    public String toString() {
        return String.valueOf(orgJsonValue);
    }

    /**
     * 获取原始类型
     * @return T
     */
    @Override
    public Object getSource() {
        return orgJsonValue;
    }
}
