/*
 * Adapts a Jackson ObjectNode to the flattener's JsonObjectCore, wrapping each member node in the
 * jackson JsonValue on the way out. Reads and writes go straight to the wrapped node, which is
 * held, not copied, so changes made through set and remove are seen by anyone else holding that
 * node. Type tests answer fixed values, and the conversions other than to an object or a value
 * throw.
 */
package com.huawei.security.validator.util.jsonflattener.jackson;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonObjectCore;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Json object wapper to jackson.
 */
public final class JsonObject implements JsonObjectCore<JsonValue> {
    private final ObjectNode jacksonObject;

    public JsonObject(ObjectNode jsonObject) {
        // Rejecting null here lets every other method use the node without a check.
        if (jsonObject == null) {
            throw new NullPointerException();
        }
        this.jacksonObject = jsonObject;
    }

    @Override
    public Optional<JsonBaseCore<?>> get(String name) {
        // Only an absent field gives empty. A field written as JSON null is a NullNode and comes
        // back present.
        JsonNode node = jacksonObject.get(name);
        return node == null ? Optional.empty() : Optional.of(new JsonValue(node));
    }

    @Override
    public int hashCode() {
        return jacksonObject.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonObject)) {
            return false;
        }
        return Objects.equals(jacksonObject, ((JsonObject) obj).jacksonObject);
    }

    @Override
    public String toString() {
        return jacksonObject.toString();
    }

    @Override
    public Iterator<Map.Entry<String, JsonValue>> iterator() {
        final Iterator<Map.Entry<String, JsonNode>> fields = jacksonObject.fields();
        // Removal through this iterator is not supported, since the default Iterator.remove
        // throws; use remove(name) instead.
        return new Iterator<Map.Entry<String, JsonValue>>() {
            @Override
            public boolean hasNext() {
                return fields.hasNext();
            }

            @Override
            public Map.Entry<String, JsonValue> next() {
                Map.Entry<String, JsonNode> member = fields.next();
                // Immutable entry, so setValue throws; the member value is wrapped afresh on each
                // call.
                return new AbstractMap.SimpleImmutableEntry<>(member.getKey(), new JsonValue(member.getValue()));
            }
        };
    }

    @Override
    public int size() {
        return jacksonObject.size();
    }

    @Override
    public void set(String name, JsonBaseCore jsonValue) {
        Object source = jsonValue.getSource();
        // Only a value backed by a Jackson node can be stored. Any other source, such as a Gson
        // element, throws.
        if (!(source instanceof JsonNode)) {
            throw new UnsupportedOperationException();
        }
        jacksonObject.set(name, (JsonNode) source);
    }

    @Override
    public boolean remove(String name) {
        // True only when the field existed. A field holding JSON null still counts, because its
        // NullNode is returned.
        return jacksonObject.remove(name) != null;
    }

    @Override
    public boolean contains(String name) {
        return jacksonObject.has(name);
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
        return new JsonValue(jacksonObject);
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
        return jacksonObject;
    }

    @Override
    public Iterator<String> names() {
        return jacksonObject.fieldNames();
    }
}
