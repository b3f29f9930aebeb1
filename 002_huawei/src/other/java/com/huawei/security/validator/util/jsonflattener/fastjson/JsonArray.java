/*
 * Adapts a fastjson JSONArray to JsonArrayCore. Reads wrap each element in a fresh JsonValue, and
 * writes store the raw getSource() object, so the underlying array never holds wrappers. Type
 * queries return fixed answers, and the conversions that do not apply to an array throw
 * UnsupportedOperationException.
 */
package com.huawei.security.validator.util.jsonflattener.fastjson;

import com.alibaba.fastjson.JSONArray;
import com.huawei.security.validator.util.jsonflattener.JsonArrayCore;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Iterator;
import java.util.Objects;

/**
 * Fastjson库 JsonArray层-核心抽象层 实现。
 *
 */
public final class JsonArray implements JsonArrayCore<JsonValue> {
    private final JSONArray fastJsonArray;

    /**
     * Constructor
     *
     * @param jsonArray specified fastJsonArray object
     *                  which must not be {@code null}
     */
    public JsonArray(Object jsonArray) {
        // Any other type, null included, is rejected with UnsupportedOperationException rather
        // than a ClassCastException.
        if (!(jsonArray instanceof JSONArray)) {
            throw new UnsupportedOperationException();
        }
        this.fastJsonArray = (JSONArray) jsonArray;
    }

    @Override
    public JsonValue get(int index) {
        // A new wrapper is made per call, so two reads give distinct but equal JsonValue objects.
        return new JsonValue(fastJsonArray.get(index));
    }

    @Override
    public int hashCode() {
        return fastJsonArray.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonArray)) {
            return false;
        }
        // Equality follows the wrapped arrays, matching hashCode, so two adapters over equal
        // arrays are equal.
        return Objects.equals(fastJsonArray, ((JsonArray) obj).fastJsonArray);
    }

    @Override
    public boolean isObject() {
        return false;
    }

    @Override
    public String toString() {
        return fastJsonArray.toString();
    }

    @Override
    public JsonArray asArray() {
        return this;
    }

    @Override
    public Iterator<JsonValue> iterator() {
        return new FastJsonJsonValueIterator(fastJsonArray.iterator());
    }

    /**
     * Wraps elements lazily as they are iterated. remove is not overridden, so Iterator's default
     * throws UnsupportedOperationException.
     */
    private static class FastJsonJsonValueIterator implements Iterator<JsonValue> {
        private final Iterator<Object> fastJsonValueIterator;

        private FastJsonJsonValueIterator(Iterator<Object> jsonValueIterator) {
            this.fastJsonValueIterator = jsonValueIterator;
        }

        @Override
        public boolean hasNext() {
            return fastJsonValueIterator.hasNext();
        }

        @Override
        public JsonValue next() {
            return new JsonValue(fastJsonValueIterator.next());
        }
    }

    @Override
    public void add(JsonBaseCore core) {
        fastJsonArray.add(core.getSource());
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public void set(int index, JsonBaseCore newValue) {
        fastJsonArray.set(index, newValue.getSource());
    }

    @Override
    public String asString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(int index) {
        // Returns false when the removed element was null, even though it was removed.
        return fastJsonArray.remove(index) != null;
    }

    @Override
    public JsonObject asObject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonValue asValue() {
        // Wraps the raw array in a new JsonValue whose isArray is true.
        return new JsonValue(fastJsonArray);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public Object getSource() {
        return fastJsonArray;
    }

    @Override
    public boolean isString() {
        return false;
    }

    @Override
    public int size() {
        return fastJsonArray.size();
    }
}
