package com.huawei.security.validator.util.jsonflattener.jackson;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Objects;

/**
 * Json value wapper to jackson.
 */
public final class JsonValue implements JsonBaseCore<JsonValue> {

    /**
     * Jackson json value.
     */
    private final JsonNode jackSonJsonValue;

    /**
     * Construction method.
     *
     * @param jsonValue jackson native value that needs to be encapsulated.
     */
    public JsonValue(JsonNode jsonValue) {
        // Unlike the array and object wrappers, null is accepted here. Only isNull, equals and
        // getSource tolerate it; the other methods dereference it and throw NullPointerException.
        this.jackSonJsonValue = jsonValue;
    }

    /**
     * Determine whether it is a json object.
     *
     * @return the object is jsonobject, return true; otherwise, return false;
     */
    @Override
    public boolean isObject() {
        return jackSonJsonValue.isObject();
    }

    /**
     * Determine whether it is an array.
     *
     * @return the value is a array, return true; otherwise, return false;
     */
    @Override
    public boolean isArray() {
        return jackSonJsonValue.isArray();
    }

    /**
     * Determine whether it is a string.
     *
     * @return the value is a string, return true; otherwise, return false;
     */
    @Override
    public boolean isString() {
        // True only for JSON strings; numbers and booleans are not textual.
        return jackSonJsonValue.isTextual();
    }

    /**
     * Returns the value as object.
     *
     * @return the value as object.
     */
    @Override
    public JsonObject asObject() {
        // The type is checked before the cast, so a non-object fails with
        // UnsupportedOperationException.
        if (!(jackSonJsonValue instanceof ObjectNode)) {
            throw new UnsupportedOperationException();
        }
        ObjectNode jsonObj = (ObjectNode)jackSonJsonValue;
        return new JsonObject(jsonObj);
    }

    /**
     * Returns it as an array type.
     *
     * @return it as an array type.
     */
    @Override
    public JsonArray asArray() {
        // Precondition: isArray() is true, since this cast is unchecked.
        ArrayNode jsonArr = (ArrayNode)jackSonJsonValue;
        return new JsonArray(jsonArr);
    }

    /**
     * Returns it as a value type.
     *
     * @return it as a value type.
     */
    @Override
    public JsonValue asValue() {
        return this;
    }

    /**
     * Returns the object as a string.
     *
     * @return the jsonvalue as a string.
     */
    @Override
    public String asString() {
        // Jackson converts scalars to text, for example the number 12 gives "12", so a result here
        // does not imply isString().
        return jackSonJsonValue.asText();
    }

    /**
     * Determine whether it is a null.
     *
     * @return the object is null, return true; otherwise, return false;
     */
    @Override
    public boolean isNull() {
        // Java null covers a value that was never present, such as an out-of-range Jackson array
        // read. NullNode is an explicit JSON null.
        return jackSonJsonValue == null || jackSonJsonValue instanceof NullNode;
    }

    /**
     * Obtain the hashcode of method.
     *
     * @return the hash value is corresponding to the jackSonJsonValue.
     */
    @Override
    public int hashCode() {
        return jackSonJsonValue.hashCode();
    }

    /**
     * Determine whether two objects are equal.
     *
     * @param obj the json value which needs to compare
     * @return the two objects are equal, return true; otherwise, return false;
     */
    @Override
    public boolean equals(Object obj) {
        if (JsonValue.this == obj) {
            return true;
        }

        if (!(obj instanceof JsonValue)) {
            return false;
        }

        // Objects.equals makes two wrappers over null equal without dereferencing either one.
        return Objects.equals(jackSonJsonValue, ((JsonValue) obj).jackSonJsonValue);
    }

    /**
     * Obtain the string.
     *
     * @return result as string
     */
    @Override
    public String toString() {
        return jackSonJsonValue.toString();
    }

    /**
     * Returns the encapsulated object.
     *
     * @return the encapsulated object.
     */
    @Override
    public JsonNode getSource() {
        return jackSonJsonValue;
    }
}
