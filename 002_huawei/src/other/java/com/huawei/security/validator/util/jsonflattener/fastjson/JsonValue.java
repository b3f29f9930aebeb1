/*
 * Wraps any fastjson node, null included, and classifies it by runtime type: JSONObject is an
 * object, JSONArray an array, and everything else counts as a string. Conversions build new
 * JsonObject or JsonArray adapters over the same node.
 */
package com.huawei.security.validator.util.jsonflattener.fastjson;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Objects;

/**
 * Fastjson库 JsonValue层-核心抽象层 实现
 *
 */
public final class JsonValue implements JsonBaseCore<JsonValue> {

    private final Object fastJsonValue;

    /**
     * Constructor
     *
     * @param jsonValue specified fastJsonValue object
     */
    public JsonValue(Object jsonValue) {
        this.fastJsonValue = jsonValue;
    }

    @Override
    public boolean isObject() {
        return fastJsonValue instanceof JSONObject;
    }

    @Override
    public boolean isArray() {
        return fastJsonValue instanceof JSONArray;
    }

    @Override
    public boolean isString() {
        // True for numbers, booleans and null as well, so check isNull first.
        return !(fastJsonValue instanceof JSONArray || fastJsonValue instanceof JSONObject);
    }

    @Override
    public JsonObject asObject() {
        if (!(fastJsonValue instanceof JSONObject)) {
            throw new UnsupportedOperationException();
        }
        JSONObject jsonObj = (JSONObject) fastJsonValue;
        return new JsonObject(jsonObj);
    }

    @Override
    public JsonArray asArray() {
        // There is no check here; the JsonArray constructor throws UnsupportedOperationException
        // for a node that is not a JSONArray.
        return new JsonArray(fastJsonValue);
    }

    @Override
    public JsonValue asValue() {
        return this;
    }

    @Override
    public String asString() {
        // A null node throws NullPointerException here and in hashCode and toString, so callers
        // test isNull first, as getValueType does.
        return fastJsonValue.toString();
    }

    @Override
    public boolean isNull() {
        return fastJsonValue == null;
    }

    @Override
    public int hashCode() {
        return fastJsonValue.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonValue)) {
            return false;
        }
        return Objects.equals(fastJsonValue, ((JsonValue) obj).fastJsonValue);
    }

    @Override
    public String toString() {
        return fastJsonValue.toString();
    }

    @Override
    public Object getSource() {
        return fastJsonValue;
    }
}
