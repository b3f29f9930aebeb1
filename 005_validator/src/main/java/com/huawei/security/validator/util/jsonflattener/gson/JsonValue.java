/*
 * Wraps one Gson element, possibly null, as a JsonBaseCore value for the flattener. It converts to
 * the gson JsonObject or JsonArray wrappers on request and compares by the wrapped element.
 */
package com.huawei.security.validator.util.jsonflattener.gson;

import com.google.gson.JsonElement;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Objects;

/**
 * Json value wapper to gson.
 */
public final class JsonValue implements JsonBaseCore<JsonValue> {
    /**
     * gson element; null or JsonNull stands for a JSON null.
     */
    private final JsonElement gsonValue;

    /**
     * Accepts null; every type test and asString guard against it.
     */
    public JsonValue(JsonElement jsonValue) {
        this.gsonValue = jsonValue;
    }

    @Override
    public boolean isObject() {
        return gsonValue != null && gsonValue.isJsonObject();
    }

    @Override
    public boolean isArray() {
        return gsonValue != null && gsonValue.isJsonArray();
    }

    @Override
    public boolean isString() {
        // True for every JSON primitive, numbers and booleans included, so a number 42 reads back
        // from asString as the text 42.
        return gsonValue != null && gsonValue.isJsonPrimitive();
    }

    @Override
    public JsonObject asObject() {
        if (!isObject()) {
            // Callers must check isObject first, because an array, a primitive or null here
            // throws.
            throw new UnsupportedOperationException();
        }
        return new JsonObject(gsonValue.getAsJsonObject());
    }

    @Override
    public JsonArray asArray() {
        if (!isArray()) {
            throw new UnsupportedOperationException();
        }
        return new JsonArray(gsonValue.getAsJsonArray());
    }

    @Override
    public JsonValue asValue() {
        return this;
    }

    @Override
    public String asString() {
        if (isString()) {
            return gsonValue.getAsString();
        }
        // Arrays, objects and JSON nulls come back as their JSON text, and a null element comes
        // back as the text null.
        return String.valueOf(gsonValue);
    }

    @Override
    public boolean isNull() {
        return gsonValue == null || gsonValue.isJsonNull();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(gsonValue);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonValue)) {
            return false;
        }
        // Two wrappers are equal when their elements are equal, which Gson decides by content.
        return Objects.equals(gsonValue, ((JsonValue) obj).gsonValue);
    }

    @Override
    public String toString() {
        return String.valueOf(gsonValue);
    }

    @Override
    public Object getSource() {
        return gsonValue;
    }
}
