package com.huawei.security.validator.util.jsonflattener.orgjson;

import com.huawei.security.validator.util.jsonflattener.JsonArrayCore;
import com.huawei.security.validator.util.jsonflattener.JsonBaseCore;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * <p> 功能描述 </p > JSONArray(orgJson) 解析工具类
 *
 */
public final class JsonArray implements JsonArrayCore<JsonValue> {
    /**
     * orgJSONArray
     */
    private final List<Object> orgJsonArray;

    /**
     * 构造函数
     * @param jsonArray jsonArray
     */
    public JsonArray(List<Object> jsonArray) {
        // Keeps the given list itself rather than a copy of it, so every add, set and remove below
        // writes through to that list.
        this.orgJsonArray = jsonArray;
    }

    /**
     * 根据索引获取jsonValue
     * @param index jsonArray的索引
     * @return jsonValue
     */
    @Override
    public JsonValue get(int index) {
        // Wraps the element in a new JsonValue on each call. An index outside 0..size()-1 throws
        // IndexOutOfBoundsException from the list.
        return new JsonValue(orgJsonArray.get(index));
    }

    /**
     * hashcode
     * @return int类型hashcode
     */
    @Override
    public int hashCode() {
        // Delegates to the list, so wrappers over equal lists hash alike, which keeps hashCode
        // consistent with equals.
        return orgJsonArray.hashCode();
    }

    /**
     * 判断是否相同
     * 1. 判断地址
     * 2. 判断类型
     * 3. 判断元素
     * @param obj 要比较的对象
     * @return 方法结果
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof JsonArray)) {
            return false;
        }
        // Compares list contents, not identity. Two wrappers over different but equal lists are
        // equal.
        return Objects.equals(this.orgJsonArray, ((JsonArray) obj).orgJsonArray);
    }

    /**
     * 返回this
     * @return this
     */
    @Override
    public JsonArray asArray() {
        return this;
    }

    /**
     * toString方法
     * @return toString结果
     */
    @Override
    public String toString() {
        return orgJsonArray.toString();
    }

    /**
     * iterator
     * @return orgJsonJsonValueIterator
     */
    @Override
    public Iterator<JsonValue> iterator() {
        // Elements are wrapped one at a time as they are read. remove() is not overridden, so
        // calling it throws UnsupportedOperationException.
        return new OrgJsonJsonValueIterator(orgJsonArray.iterator());
    }

    /**
     * forEach
     * @param action action
     */
    @Override
    public void forEach(Consumer<? super JsonValue> action) {
    }

    /**
     * 自定义Iterator类型, 用来获取jsonValue
     */
    private static class OrgJsonJsonValueIterator implements Iterator<JsonValue> {
        /**
         * jsonValueIterator
         */
        private final Iterator<Object> jsonValueIterator;

        /**
         * 构造函数
         * @param jsonValueIterator jsonValueIterator
         */
        private OrgJsonJsonValueIterator(Iterator<Object> jsonValueIterator) {
            this.jsonValueIterator = jsonValueIterator;
        }

        /**
         * 判断下一个值
         * @return 结果
         */
        @Override
        public boolean hasNext() {
            return jsonValueIterator.hasNext();
        }

        /**
         * 获取下一个值
         * @return jsonValue
         */
        @Override
        public JsonValue next() {
            return new JsonValue(jsonValueIterator.next());
        }
    }

    /**
     * add
     * @param jsonValue jsonValue
     */
    @Override
    public void add(JsonBaseCore jsonValue) {
        // Stores the raw source, not the wrapper, so the list holds plain values that get() can
        // wrap again.
        orgJsonArray.add(jsonValue.getSource());
    }

    /**
     * asString
     * @return asString
     */
    @Override
    public String asString() {
        throw new UnsupportedOperationException();
    }

    /**
     * 根据索引设置jsonValue
     * @param index    jsonArray的索引
     * @param jsonValue jsonValue
     */
    @Override
    public void set(int index, JsonBaseCore jsonValue) {
        orgJsonArray.set(index, jsonValue.getSource());
    }

    /**
     * asObject
     * @return asObject
     */
    @Override
    public JsonObject asObject() {
        throw new UnsupportedOperationException();
    }

    /**
     * 根据索引删除jsonValue
     * @param index jsonArray的索引
     * @return 方法结果
     */
    @Override
    public boolean remove(int index) {
        // Also returns false when the removed element itself was null. The element is removed
        // either way.
        return orgJsonArray.remove(index) != null;
    }

    /**
     * isObject
     * @return isObject
     */
    @Override
    public boolean isObject() {
        return false;
    }

    /**
     * isArray
     * @return true
     */
    @Override
    public boolean isArray() {
        return true;
    }

    /**
     * asValue
     * @return asValue
     */
    @Override
    public JsonValue asValue() {
        // Wraps the same list, so the resulting JsonValue reports isArray() and shares its
        // contents.
        return new JsonValue(orgJsonArray);
    }

    /**
     * isNull
     * @return isNull
     */
    @Override
    public boolean isNull() {
        return false;
    }

    /**
     * 获取原始类型
     * @return JsonArray -> List
     */
    @Override
    public Object getSource() {
        return orgJsonArray;
    }

    /**
     * isString
     * @return isString
     */
    @Override
    public boolean isString() {
        return false;
    }

    /**
     * size
     * @return size
     */
    @Override
    public int size() {
        return orgJsonArray.size();
    }
}
