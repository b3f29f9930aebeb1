package com.huawei.security.validator.util.jsonflattener.jackson;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.huawei.security.validator.util.jsonflattener.JsonArrayCore;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Iterator;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Json array wapper to jackson.
 */
public final class JsonArray implements JsonArrayCore<JsonValue> {

    /**
     * Jackson jsonarray.
     */
    private final ArrayNode jackSonJsonArray;

    /**
     * Construction method.
     *
     * @param jsonArray jackson native array that needs to be encapsulated.
     */
    public JsonArray(ArrayNode jsonArray) {
        // A null node is rejected here so no other method needs a null check, using the same
        // exception type as the gson array wrapper.
        if (jsonArray == null) {
            throw new UnsupportedOperationException();
        }
        this.jackSonJsonArray = jsonArray;
    }

    /**
     * Obtain the value at the specific index.
     *
     * @param index the index of method
     * @return the vlue corresponding to the index.
     */
    @Override
    public JsonValue get(int index) {
        // Jackson returns null, not an exception, for an out-of-range index. This then yields a
        // JsonValue over null whose isNull() is true and whose other methods throw
        // NullPointerException. The gson wrapper throws on a bad index instead.
        return new JsonValue(jackSonJsonArray.get(index));
    }

    /**
     * Obtain the hashcode of method.
     *
     * @return the hash value is corresponding to the jackSonJsonArray.
     */
    @Override
    public int hashCode() {
        return jackSonJsonArray.hashCode();
    }

    /**
     * Determine whether two arrays are equal.
     *
     * @param obj the array object which needs to compare
     * @return the two arrays are equal, return true; otherwise, return false;
     */
    @Override
    public boolean equals(Object obj) {
        if (JsonArray.this == obj) {
            return true;
        }

        if (!(obj instanceof JsonArray)) {
            return false;
        }

        // Structural comparison through Jackson: wrappers over two distinct nodes with equal
        // elements are equal, which matches hashCode.
        return Objects.equals(jackSonJsonArray, ((JsonArray) obj).jackSonJsonArray);
    }

    /**
     * Obtain the string.
     *
     * @return result as string
     */
    @Override
    public String toString() {
        return jackSonJsonArray.toString();
    }

    /**
     * Obtain a iterator.
     *
     * @return a iterator corresponding by jackson
     */
    @Override
    public Iterator<JsonValue> iterator() {
        // remove() is not overridden, so this iterator is read-only and the default
        // Iterator.remove throws UnsupportedOperationException.
        return new JacksonJsonValueIterator(jackSonJsonArray.iterator());
    }

    /**
     * Execute the given action for each.
     *
     * @param action actions need to perform.
     */
    @Override
    public void forEach(Consumer<? super JsonValue> action) {
        // A null action is ignored silently, whereas the default Iterable.forEach throws
        // NullPointerException for it.
        if (action == null) {
            return;
        }
        for (JsonValue value : this) {
            action.accept(value);
        }
    }

    /**
     * Packaged iterator.
     */
    private static class JacksonJsonValueIterator implements Iterator<JsonValue> {

        /**
         * Packaged the iterator by jackson.
         */
        private final Iterator<JsonNode> jsonValueIterator;

        /**
         * Construction method.
         *
         * @param jsonValueIterator the iterator by jackson wapper.
         */
        private JacksonJsonValueIterator(Iterator<JsonNode> jsonValueIterator) {
            this.jsonValueIterator = jsonValueIterator;
        }

        /**
         * Perform the next elements.
         *
         * @return the object is corresponding to the iterator.
         */
        @Override
        public JsonValue next() {
            return new JsonValue(jsonValueIterator.next());
        }

        /**
         * Judgment of how to continue.
         *
         * @return continue iterator, return true; otherwise, return false;
         */
        @Override
        public boolean hasNext() {
            return jsonValueIterator.hasNext();
        }
    }

    /**
     * Determine whether it is an array.
     *
     * @return the value is a array, return true; otherwise, return false;
     */
    @Override
    public boolean isArray() {
        return true;
    }

    /**
     * Add the json value to array.
     *
     * @param jsonValue value needs to add.
     */
    @Override
    public void add(JsonBaseCore jsonValue) {
        Object jackSonElement = jsonValue.getSource();
        // Only Jackson-backed values can be added. gson wrappers and values whose source is null
        // fail the type check and throw.
        if (!(jackSonElement instanceof JsonNode)) {
            throw new UnsupportedOperationException();
        }
        jackSonJsonArray.add((JsonNode)jackSonElement);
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
     * Set a new value to the array.
     *
     * @param index the index of method
     * @param jsonValue new value needs to set.
     */
    @Override
    public void set(int index, JsonBaseCore jsonValue) {
        Object jacksonElement = jsonValue.getSource();
        if (!(jacksonElement instanceof JsonNode)) {
            throw new UnsupportedOperationException();
        }
        // Jackson throws IndexOutOfBoundsException when the index is outside the current size, so
        // set never extends the array.
        jackSonJsonArray.set(index, (JsonNode)jacksonElement);
    }

    /**
     * Returns the value as object; not supported for arrays.
     *
     * @return never returns normally.
     */
    @Override
    public JsonObject asObject() {
        throw new UnsupportedOperationException();
    }

    /**
     * Remove the value at the specific index from array.
     *
     * @param index need te delete the index of method.
     * @return the value is removed successfully, return true; otherwise, return false;
     */
    @Override
    public boolean remove(int index) {
        // Jackson returns null for an out-of-range index, so false means nothing was removed.
        // Unlike the gson wrapper, no exception is thrown.
        return jackSonJsonArray.remove(index) != null;
    }

    /**
     * Determine whether it is a json object.
     *
     * @return the object is jsonobject, return true; otherwise, return false;
     */
    @Override
    public boolean isObject() {
        return false;
    }

    /**
     * Returns it as a value type.
     *
     * @return it as a value type.
     */
    @Override
    public JsonValue asValue() {
        // The value wrapper is built over this node itself, not over a copy made here.
        return new JsonValue(jackSonJsonArray);
    }

    /**
     * Determine whether it is a null.
     *
     * @return the value is null, return true; otherwise, return false;
     */
    @Override
    public boolean isNull() {
        return false;
    }

    /**
     * Returns the encapsulated object.
     *
     * @return the encapsulated object.
     */
    @Override
    public Object getSource() {
        return jackSonJsonArray;
    }

    /**
     * Determine whether it is a string.
     *
     * @return the value is a string, return true; otherwise, return false;
     */
    @Override
    public boolean isString() {
        return false;
    }

    /**
     * Returns it as an array type.
     *
     * @return it as an array type.
     */
    @Override
    public JsonArray asArray() {
        return this;
    }

    /**
     * Get the length of the array.
     *
     * @return the length of array
     */
    @Override
    public int size() {
        return jackSonJsonArray.size();
    }
}
