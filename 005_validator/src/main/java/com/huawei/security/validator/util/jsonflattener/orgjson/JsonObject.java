/*
 * Adapts a plain Java map, the shape JSONObject.toMap returns, to the flattener's JsonObjectCore,
 * wrapping each member in the orgjson JsonValue on the way out. The map is held, not copied, so
 * set and remove change the caller's map and fail if that map is unmodifiable. Type tests answer
 * fixed values, and the conversions other than to an object or a value throw.
 */
package com.huawei.security.validator.util.jsonflattener.orgjson;

import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonObjectCore;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Json object wapper to org.json, over the map that JSONObject.toMap gives.
 */
public final class JsonObject implements JsonObjectCore<JsonValue> {
    private final Map<String, Object> orgJsonObject;

    public JsonObject(Map<String, Object> jsonObject) {
        if (jsonObject == null) {
            throw new NullPointerException();
        }
        this.orgJsonObject = jsonObject;
    }

    @Override
    public Optional<JsonBaseCore<?>> get(String name) {
        // A missing key and a key mapped to null both give empty; contains tells them apart.
        Object node = orgJsonObject.get(name);
        return node == null ? Optional.empty() : Optional.of(new JsonValue(node));
    }

    @Override
    public int hashCode() {
        return orgJsonObject.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonObject)) {
            return false;
        }
        // Equal when the two maps hold equal entries, following Map.equals.
        return Objects.equals(orgJsonObject, ((JsonObject) obj).orgJsonObject);
    }

    @Override
    public String toString() {
        return orgJsonObject.toString();
    }

    @Override
    public Iterator<Map.Entry<String, JsonValue>> iterator() {
        // Entries come in the map's own order. Removal through this iterator throws, because
        // remove is not overridden.
        final Iterator<Map.Entry<String, Object>> entries = orgJsonObject.entrySet().iterator();
        return new Iterator<Map.Entry<String, JsonValue>>() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public Map.Entry<String, JsonValue> next() {
                Map.Entry<String, Object> member = entries.next();
                return new AbstractMap.SimpleImmutableEntry<>(member.getKey(), new JsonValue(member.getValue()));
            }
        };
    }

    @Override
    public int size() {
        return orgJsonObject.size();
    }

    @Override
    public void set(String name, JsonBaseCore jsonValue) {
        // Stores whatever getSource returns, with no type check, so the map may end up holding
        // another library's value.
        orgJsonObject.put(name, jsonValue.getSource());
    }

    @Override
    public boolean remove(String name) {
        // A key mapped to null is removed but still reports false, because Map.remove returns that
        // null.
        return orgJsonObject.remove(name) != null;
    }

    @Override
    public boolean contains(String name) {
        return orgJsonObject.containsKey(name);
    }

    @Override
    public boolean isObject() {
        return true;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public boolean isString() {
        return false;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public JsonArray asArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonValue asValue() {
        // Wraps this same map, not a copy.
        return new JsonValue(orgJsonObject);
    }

    @Override
    public String asString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonObject asObject() {
        return this;
    }

    @Override
    public Object getSource() {
        return orgJsonObject;
    }

    @Override
    public Iterator<String> names() {
        return orgJsonObject.keySet().iterator();
    }
}
