package com.huawei.security.validator.util.jsonflattener;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

/**
 * JSON Object 的基类接口，实现了Iterable&lt;Map.Entry&lt;String, V&gt;&gt;接口。
 */
public interface JsonObjectCore<V extends JsonBaseCore<V>> extends JsonBaseCore<V>, Iterable<Map.Entry<String, V>> {

    /**
     * 给JSON Object对象赋值
     *
     * @param name json键值
     * @param value json值
     */
    void set(String name, JsonBaseCore<? extends JsonBaseCore<?>> value);

    /**
     * 删除JSON key
     *
     * @param name json键值
     * @return true  or false
     */
    boolean remove(String name);

    /**
     * 得到所有json对象的名称集合
     *
     * @return json对象的名称集合
     */
    Iterator<String> names();

    /**
     * 检测json对象是否包含指定的json key
     *
     * @param name json键值
     * @return true  or false
     */
    boolean contains(String name);

    /**
     * 获取JSON key的值
     *
     * @param name json键值
     * @return JSON值
     */
    Optional<JsonBaseCore<?>> get(String name);

    /**
     * 获取json元素个数
     *
     * @return json元素个数
     */
    int size();

    /**
     * 判断json是否是空对象
     *
     * @return 空：true   非空：false
     */
    default boolean isEmpty() {
        // Each call opens a fresh iterator over the entries rather than calling size(). An object
        // whose keys are all mapped to JSON null still counts as non-empty.
        return !this.iterator().hasNext();
    }
}
