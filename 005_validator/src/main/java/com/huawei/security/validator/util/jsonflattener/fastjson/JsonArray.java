/*
 * Adapts a fastjson2 JSONArray to JsonArrayCore so the flattener can walk it. Reads wrap raw
 * elements in a fresh JsonValue on each access, and writes unwrap values through getSource.
 * Conversions to object or string are refused with UnsupportedOperationException.
 */
package com.huawei.security.validator.util.jsonflattener.fastjson;

import com.alibaba.fastjson2.JSONArray;
import com.huawei.security.validator.util.jsonflattener.JsonArrayCore;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Iterator;
import java.util.Objects;

/**
 * JsonArrayCore的实现类，fastjson框架JSONArray类的适配器
 */
public final class JsonArray implements JsonArrayCore<JsonValue> {
    private final JSONArray fastJsonArray;

    /**
     * Takes Object so JsonValue.asArray can pass its raw value; anything other than a JSONArray,
     * null included, is rejected.
     */
    public JsonArray(Object jsonArray) {
        if (!(jsonArray instanceof JSONArray)) {
            throw new UnsupportedOperationException();
        }
        this.fastJsonArray = (JSONArray) jsonArray;
    }

    @Override
    public JsonValue get(int index) {
        // Each call builds a new JsonValue around the element.
        return new JsonValue(fastJsonArray.get(index));
    }

    @Override
    public int hashCode() {
        // Equality and hash follow the wrapped array, so two adapters over equal arrays are equal.
        return fastJsonArray.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonArray)){
            return false;
        }
        return Objects.equals(this.fastJsonArray, ((JsonArray) obj).fastJsonArray);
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
        // Elements are wrapped lazily, one at a time. JsonProcessUtils relies on these being
        // JsonValue rather than Map.Entry to tell array iterators from object iterators.
        return new FastJsonJsonValueIterator(fastJsonArray.iterator());
    }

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
    public void add(JsonBaseCore jsonValue) {
        // Stores the raw value from getSource, so the array holds fastjson values rather than
        // adapter objects.
        this.fastJsonArray.add(jsonValue.getSource());
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public void set(int index, JsonBaseCore jsonValue) {
        this.fastJsonArray.set(index, jsonValue.getSource());
    }

    @Override
    public String asString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean remove(int index) {
        // Reports true only when the removed element was non-null; a JSON null element is still
        // removed but reports false.
        return this.fastJsonArray.remove(index) != null;
    }

    @Override
    public JsonObject asObject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public JsonValue asValue() {
        // Wraps the same array, so asValue().asArray() yields an adapter over it again.
        return new JsonValue(this.fastJsonArray);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public Object getSource() {
        return this.fastJsonArray;
    }

    @Override
    public boolean isString(){
        return false;
    }

    @Override
    public int size() {
        return this.fastJsonArray.size();
    }
}
