/*
 * Wraps any raw fastjson2 value, JSON null included, and classifies it by runtime type. JSONObject
 * and JSONArray count as containers; everything else, including numbers, booleans and null, counts
 * as a string. Conversions build new JsonObject or JsonArray adapters over the same value.
 */
package com.huawei.security.validator.util.jsonflattener.fastjson;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Objects;

/**
 * JsonBaseCore的实现类，fastjson框架的泛型对象的适配器
 */
public final class JsonValue implements JsonBaseCore<JsonValue> {
    private final Object fastJsonValue;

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
        return !(fastJsonValue instanceof JSONArray) && !(fastJsonValue instanceof JSONObject);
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
        // The type check is left to the JsonArray constructor, which throws
        // UnsupportedOperationException for anything that is not a JSONArray.
        return new JsonArray(fastJsonValue);
    }

    @Override
    public JsonValue asValue() {
        return this;
    }

    @Override
    public String asString() {
        // On a JSON null this throws NullPointerException, which is why JsonProcessUtils tests
        // isNull first; toString instead yields the text null.
        return fastJsonValue.toString();
    }

    @Override
    public boolean isNull() {
        return fastJsonValue == null;
    }

    @Override
    public int hashCode() {
        // Returns 0 when the value is a JSON null, consistent with equals.
        return Objects.hashCode(this.fastJsonValue);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonValue)){
            return false;
        }
        return Objects.equals(this.fastJsonValue, ((JsonValue) obj).fastJsonValue);
    }

    @Override
    public String toString() {
        return String.valueOf(fastJsonValue);
    }

    @Override
    public Object getSource() {
        // The raw value returned here is what JsonArray and JsonObject store when values are added
        // or set.
        return this.fastJsonValue;
    }
}
