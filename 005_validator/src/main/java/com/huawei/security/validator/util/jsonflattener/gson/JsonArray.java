package com.huawei.security.validator.util.jsonflattener.gson;

import com.google.gson.JsonElement;
import com.huawei.security.validator.util.jsonflattener.JsonArrayCore;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Iterator;
import java.util.Objects;

/**
 * Json array wapper to gson.
 */
public final class JsonArray implements JsonArrayCore<JsonValue> {

    /**
     * gson jsonarray.
     */
    private final com.google.gson.JsonArray gsonArray;

    /**
     * Construction method.
     *
     * @param jsonArray gson native array that needs to be encapsulated.
     */
    public JsonArray(com.google.gson.JsonArray jsonArray) {
        // A null array is rejected here so no other method needs a null check. This throws
        // UnsupportedOperationException, while the gson JsonObject wrapper throws
        // NullPointerException for the same case.
        if (jsonArray == null) {
            throw new UnsupportedOperationException();
        }
        gsonArray = jsonArray;
    }

    /**
     * Obtain the value at the specific index.
     *
     * @param index the index of method
     * @return the vlue corresponding to the index.
     */
    @Override
    public JsonValue get(int index) {
        // Each call builds a new JsonValue over the stored element. Bounds are left to gson, which
        // throws for an out-of-range index instead of returning an empty value.
        return new JsonValue(gsonArray.get(index));
    }

    /**
     * Obtain the hashcode of method.
     *
     * @return the hash value is corresponding to the gsonarray.
     */
    @Override
    public int hashCode() {
        return gsonArray.hashCode();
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
        // Equality is structural through gson, so wrappers over two distinct gson arrays with
        // equal elements are equal, and hashCode delegates the same way to stay consistent. A
        // JsonValue over the same gson array is never equal to this, since the type check fails.
        return Objects.equals(gsonArray, ((JsonArray) obj).gsonArray);
    }


    /**
     * Obtain the string.
     *
     * @return result as string
     */
    @Override
    public String toString() {
        return gsonArray.toString();
    }

    /**
     * Obtain a iterator.
     *
     * @return a iterator corresponding by gson
     */
    @Override
    public Iterator<JsonValue> iterator() {
        // remove() is not overridden, so this iterator is read-only and the default
        // Iterator.remove throws UnsupportedOperationException.
        return new GsonJsonValueIterator(gsonArray.iterator());
    }

    /**
     * Packaged iterator.
     */
    private static class GsonJsonValueIterator implements Iterator<JsonValue> {
        /**
         * Packaged the iterator by gson.
         */
        private final Iterator<JsonElement>gsonElementIterator;

        /**
         * Construction method.
         *
         * @param jsonElementIterator the iterator by gson wapper.
         */
        private GsonJsonValueIterator(Iterator<JsonElement> jsonElementIterator) {
            this.gsonElementIterator = jsonElementIterator;
        }

        /**
         * Judgment of how to continue.
         *
         * @return continue iterator, return true; otherwise, return false;
         */
        @Override
        public boolean hasNext() {
            return gsonElementIterator.hasNext();
        }

        /**
         * Perform the next elements.
         *
         * @return the object is corresponding to the iterator.
         */
        @Override
        public JsonValue next() {
            return new JsonValue(gsonElementIterator.next());
        }

    }

    /**
     * Add the json value to array.
     *
     * @param jsonValue value needs to add.
     */
    @Override
    public void add(JsonBaseCore jsonValue) {
        // Only gson-backed values can be added. A Jackson wrapper, or a value whose source is
        // null, fails the type check and throws. A null argument throws NullPointerException from
        // getSource.
        Object gsonElement = jsonValue.getSource();
        if (!(gsonElement instanceof JsonElement)) {
            throw new UnsupportedOperationException();
        }
        gsonArray.add((JsonElement)gsonElement);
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
        Object gsonElement = jsonValue.getSource();
        if (!(gsonElement instanceof JsonElement)) {
            throw new UnsupportedOperationException();
        }
        // The index must already exist; set replaces an element and never grows the array.
        gsonArray.set(index, (JsonElement) gsonElement);
    }

    /**
     * Remove the value at the specific index from array.
     *
     * @param index need te delete the index of method.
     * @return the value is removed successfully, return true; otherwise, return false;
     */
    @Override
    public boolean remove(int index) {
        // gson returns the removed element, so a valid index gives true. An out-of-range index
        // throws from gson rather than yielding false.
        return gsonArray.remove(index) != null ? true : false;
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
     * Returns it as an array type.
     *
     * @return it as an array type.
     */
    @Override
    public JsonArray asArray() {
        return this;
    }

    /**
     * Returns it as a value type.
     *
     * @return it as a value type.
     */
    @Override
    public JsonValue asValue() {
        // The value wrapper is built over this gson array itself, not over a copy made here.
        return new JsonValue(gsonArray);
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
        return gsonArray;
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
     * Returns the value as object; not supported for arrays.
     *
     * @return never returns normally.
     */
    @Override
    public JsonObject asObject() {
        throw new UnsupportedOperationException();
    }

    /**
     * Get the length of the array.
     *
     * @return the length of array
     */
    @Override
    public int size() {
        return gsonArray.size();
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
}
