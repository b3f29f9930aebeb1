/*
 * Adapts a fastjson JSONObject to JsonObjectCore. Reads wrap member values in new JsonValue
 * objects, and writes store the raw getSource() object. Iteration yields immutable entries that
 * pair each key with a wrapped value. Type queries return fixed answers, while asString and
 * asArray throw UnsupportedOperationException.
 */
package com.huawei.security.validator.util.jsonflattener.fastjson;

import com.alibaba.fastjson.JSONObject;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonObjectCore;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Fastjson库 JsonObject 实现。
 *
 */
public final class JsonObject implements JsonObjectCore<JsonValue> {
    private final JSONObject fastJsonObject;

    /**
     * Constructor
     *
     * @param jsonObject specified JSONObject object which must not be null
     */
    public JsonObject(JSONObject jsonObject) {
        // Null is rejected up front, so every later call can use the wrapped object directly.
        if (jsonObject == null) {
            throw new NullPointerException();
        }
        this.fastJsonObject = jsonObject;
    }

    @Override
    public Optional<JsonBaseCore<?>> get(String name) {
        Object node = fastJsonObject.get(name);
        // An absent key and a key mapped to null both give Optional.empty(); contains tells them
        // apart.
        return node == null ? Optional.empty() : Optional.of(new JsonValue(node));
    }

    @Override
    public int hashCode() {
        return fastJsonObject.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonObject)) {
            return false;
        }
        return Objects.equals(fastJsonObject, ((JsonObject) obj).fastJsonObject);
    }

    @Override
    public String toString() {
        return fastJsonObject.toString();
    }

    @Override
    public Iterator<Map.Entry<String, JsonValue>> iterator() {
        // Entries follow the iteration order of the wrapped object's entry set.
        return new FastJsonJsonEntryIterator(fastJsonObject.entrySet().iterator());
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
            // The entry is immutable, so setValue throws; changes go through set or remove
            // instead.
            return new AbstractMap.SimpleImmutableEntry<String, JsonValue>(
                    member.getKey(),
                    new JsonValue(member.getValue()));
        }
    }

    @Override
    public int size() {
        return fastJsonObject.size();
    }

    @Override
    public void set(String key, JsonBaseCore newValue) {
        // Stores the raw source and replaces any existing value under the key.
        fastJsonObject.put(key, newValue.getSource());
    }

    @Override
    public boolean isObject() {
        return true;
    }

    @Override
    public boolean remove(String key) {
        // Returns false both when the key is absent and when its value was null, though in the
        // second case the key is still removed.
        return fastJsonObject.remove(key) != null;
    }

    @Override
    public boolean contains(String key) {
        // True even when the key is mapped to null.
        return fastJsonObject.containsKey(key);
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
        return new JsonValue(fastJsonObject);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public boolean isString() {
        return false;
    }

    @Override
    public JsonArray asArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getSource() {
        return fastJsonObject;
    }

    @Override
    public Iterator<String> names() {
        // Yields the bare key strings without wrapping.
        return fastJsonObject.keySet().iterator();
    }

    @Override
    public JsonObject asObject() {
        return this;
    }
}
