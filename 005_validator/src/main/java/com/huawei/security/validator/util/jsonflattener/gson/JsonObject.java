package com.huawei.security.validator.util.jsonflattener.gson;

import com.google.gson.JsonElement;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;
import com.huawei.security.validator.util.jsonflattener.JsonObjectCore;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Json object wapper to gson.
 */
public final class JsonObject implements JsonObjectCore<JsonValue> {

    /**
     * gson jsonobject.
     */
    private final com.google.gson.JsonObject gsonObject;

    /**
     * Construction method.
     *
     * @param jsonObject gson native object that needs to be encapsulated.
     */
    public JsonObject(com.google.gson.JsonObject jsonObject) {
        // A null object is rejected here so no other method needs a null check. Unlike both array
        // wrappers, this throws NullPointerException.
        if (jsonObject == null) {
            throw new NullPointerException();
        }
        gsonObject = jsonObject;
    }

    /**
     * Obtain the value at the specific key.
     *
     * @param name the key corresponds to one of objects.
     * @return the vlue corresponding to the key.
     */
    @Override
    public Optional<JsonBaseCore<?>> get(String name) {
         // gson returns Java null only for an absent key. An explicit JSON null is stored as
         // JsonNull and comes back as a present value, so an empty Optional means the member is
         // missing, not that its value is null.
         JsonElement jsonElement = gsonObject.get(name);
         if (jsonElement == null) {
             return Optional.empty();
         }
         return Optional.of(new JsonValue(jsonElement));
    }

    /**
     * Obtain the hashcode of method.
     *
     * @return the hash value is corresponding to the gsonobject.
     */
    @Override
    public int hashCode() {
        return gsonObject.hashCode();
    }

    /**
     * Determine whether two objects are equal.
     *
     * @param obj the json object which needs to compare
     * @return the two objects are equal, return true; otherwise, return false;
     */
    @Override
    public boolean equals(Object obj) {
        if (JsonObject.this == obj) {
            return true;
        }

        if (!(obj instanceof JsonObject)) {
            return false;
        }

        // Structural comparison through gson: wrappers over two distinct gson objects with the
        // same members are equal, which matches hashCode.
        return Objects.equals(gsonObject, ((JsonObject) obj).gsonObject);
    }

    /**
     * Obtain the string.
     *
     * @return result as string
     */
    @Override
    public String toString() {
        return gsonObject.toString();
    }

    /**
     * Obtain a iterator.
     *
     * @return a iterator corresponding by gson
     */
    @Override
    public Iterator<Map.Entry<String, JsonValue>> iterator() {
        // Entries come in gson's member order, which is insertion order. The iterator has no
        // remove, so members cannot be deleted while iterating.
        Set<Map.Entry<String, JsonElement>> entrySet = gsonObject.entrySet();
        return new GsonJsonEntryIterator(entrySet.iterator());
    }

    /**
     * Packaged iterator.
     */
    private static class GsonJsonEntryIterator implements Iterator<Map.Entry<String, JsonValue>> {
        /**
         * Packaged the iterator by gson.
         */
        private final Iterator<Map.Entry<String, JsonElement>> jsonElementIterator;

        /**
         * Construction method.
         *
         * @param jsonElementIterator the iterator by gson wapper.
         */
        private GsonJsonEntryIterator(Iterator<Map.Entry<String, JsonElement>> jsonElementIterator) {
            this.jsonElementIterator = jsonElementIterator;
        }

        /**
         * Judgment of how to continue.
         *
         * @return continue iterator, return true; otherwise, return false;
         */
        @Override
        public boolean hasNext() {
            return jsonElementIterator.hasNext();
        }

        /**
         * Perform the next elements.
         *
         * @return the object is corresponding to the iterator.
         */
        @Override
        public Map.Entry<String, JsonValue> next() {
            Map.Entry<String, JsonElement> next = jsonElementIterator.next();
            // Each entry is a fresh immutable pair whose setValue throws, so updates must go
            // through set().
            return new AbstractMap.SimpleImmutableEntry<String, JsonValue>(next.getKey(), new JsonValue(next.getValue()));
        }
    }

    /**
     * Get the number of members of the object.
     *
     * @return the number of members
     */
    @Override
    public int size() {
        return gsonObject.size();
    }

    /**
     * Set a new value to the object.
     *
     * @param name the key of method.
     * @param jsonValue new value needs to set.
     */
    @Override
    public void set(String name, JsonBaseCore jsonValue) {
        Object gsonElement = jsonValue.getSource();
        if (!(gsonElement instanceof JsonElement)) {
            throw new UnsupportedOperationException();
        }
        // gson add replaces any existing member with the same name. The source must be a gson
        // element; Jackson-backed values and null sources throw before this.
        gsonObject.add(name, (JsonElement)gsonElement);
    }

    /**
     * Remove the value at the specific key from object.
     *
     * @param name need to delete the key of method.
     * @return the value is removed successfully, return true; otherwise, return false;
     */
    @Override
    public boolean remove(String name) {
        // gson returns the removed element, or null when the name is absent, so false means there
        // was no such member.
        return gsonObject.remove(name) != null;
    }

    /**
     * Determine whether the specified key is included.
     *
     * @param name need to judge the key of method.
     * @return the the specified key is included, return true; otherwise, return false;
     */
    @Override
    public boolean contains(String name) {
        // True even when the member's value is JSON null, since gson stores that as JsonNull.
        return gsonObject.has(name);
    }

    /**
     * Determine whether it is a json object.
     *
     * @return the object is jsonobject, return true; otherwise, return false;
     */
    @Override
    public boolean isObject() {
        return true;
    }

    /**
     * Determine whether it is an array.
     *
     * @return the value is a array, return true; otherwise, return false;
     */
    @Override
    public boolean isArray() {
        return false;
    }

    /**
     * Determine whether it is a string.
     *
     * @return the object is string, return true; otherwise, return false;
     */
    @Override
    public boolean isString() {
        return false;
    }

    /**
     * Determine whether it is a null.
     *
     * @return the object is null, return true; otherwise, return false;
     */
    @Override
    public boolean isNull() {
        return false;
    }

    /**
     * Returns the object as array; not supported for objects.
     *
     * @return never returns normally.
     */
    @Override
    public JsonArray asArray() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns it as a value type.
     *
     * @return it as a value type.
     */
    @Override
    public JsonValue asValue() {
        return new JsonValue(gsonObject);
    }

    /**
     * Returns the object as a string.
     *
     * @return the jsonvalue as a string.
     */
    @Override
    public String asString() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns it as an object type.
     *
     * @return it as an object type.
     */
    @Override
    public JsonObject asObject() {
        return this;
    }

    /**
     * Returns the encapsulated object.
     *
     * @return the encapsulated object.
     */
    @Override
    public Object getSource() {
        return gsonObject;
    }

    /**
     * Obtain a iterator of key.
     *
     * @return a iterator corresponding by gson
     */
    @Override
    public Iterator<String> names() {
        // Keys come in the same order as the entries from iterator().
        return gsonObject.keySet().iterator();
    }
}
