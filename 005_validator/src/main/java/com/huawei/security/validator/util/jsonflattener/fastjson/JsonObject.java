/*
 * Adapts a fastjson2 JSONObject to JsonObjectCore for the flattener. Values are wrapped in
 * JsonValue as they are read, and written values are unwrapped with getSource. Iteration yields
 * immutable entries, so changes go through set and remove. Array and string views are refused with
 * UnsupportedOperationException.
 */
package com.huawei.security.validator.util.jsonflattener.fastjson;

import com.alibaba.fastjson2.JSONObject;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonObjectCore;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * JsonObjectCore的实现类，fastjson框架JSONObject类的适配器
 */
public final class JsonObject implements JsonObjectCore<JsonValue> {
    private final JSONObject fastJsonObject;

    public JsonObject(JSONObject jsonObject) {
        // A null object is rejected at construction rather than on first use.
        if (null == jsonObject) {
            throw new NullPointerException();
        }
        this.fastJsonObject = jsonObject;
    }

    @Override
    public Optional<JsonBaseCore<?>> get(String name) {
        Object node = this.fastJsonObject.get(name);
        // An absent key and a key mapped to JSON null both give an empty Optional; contains tells
        // them apart.
        return node == null ? Optional.empty() : Optional.of(new JsonValue(node));
    }

    @Override
    public int hashCode() {
        // Equality and hash follow the wrapped object's contents.
        return fastJsonObject.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonObject)){
            return false;
        }
        return Objects.equals(this.fastJsonObject, ((JsonObject) obj).fastJsonObject);
    }

    @Override
    public String toString() {
        return fastJsonObject.toString();
    }

    @Override
    public Iterator<Map.Entry<String, JsonValue>> iterator() {
        // JsonProcessUtils identifies object iterators by their Map.Entry items, and composeKey
        // reads each entry's key as a path segment.
        return new FastJsonJsonEntryIterator(this.fastJsonObject.entrySet().iterator());
    }

    private static class FastJsonJsonEntryIterator implements Iterator<Map.Entry<String, JsonValue>> {
        private final Iterator<Map.Entry<String, Object>> fastJsonNodeIterator;

        private FastJsonJsonEntryIterator(Iterator<Map.Entry<String, Object>> jsonNodeIterator) {
            this.fastJsonNodeIterator = jsonNodeIterator;
        }

        @Override
        public boolean hasNext() {
            return fastJsonNodeIterator.hasNext();
        }

        @Override
        public Map.Entry<String, JsonValue> next() {
            Map.Entry<String, Object> member = fastJsonNodeIterator.next();
            // A new immutable entry is built per step; calling setValue on it throws, and the
            // object is left unchanged.
            return new AbstractMap.SimpleImmutableEntry<>(member.getKey(), new JsonValue(member.getValue()));
        }
    }

    @Override
    public int size() {
        return this.fastJsonObject.size();
    }

    @Override
    public void set(String name, JsonBaseCore jsonValue) {
        // Stores the raw value, so the object never holds adapter objects; an existing key is
        // replaced.
        this.fastJsonObject.put(name, jsonValue.getSource());
    }

    @Override
    public boolean isObject() {
        return true;
    }

    @Override
    public boolean remove(String name) {
        // True only when the previous value was non-null; a key mapped to JSON null is removed but
        // reports false.
        return this.fastJsonObject.remove(name) != null;
    }

    @Override
    public boolean contains(String name) {
        // Unlike get, true also for a key whose value is JSON null.
        return this.fastJsonObject.containsKey(name);
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public String asString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonValue asValue() {
        return new JsonValue(this.fastJsonObject);
    }

    @Override
    public boolean isNull(){
        return false;
    }

    @Override
    public boolean isString(){
        return false;
    }

    @Override
    public JsonArray asArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getSource() {
        return this.fastJsonObject;
    }

    @Override
    public Iterator<String> names() {
        // Iterates the live key set, so removing through this iterator removes the key from the
        // object.
        return this.fastJsonObject.keySet().iterator();
    }

    @Override
    public JsonObject asObject(){
        return this;
    }
}
