package com.huawei.security.validator.util.jsonflattener;

/**
 * JSON Array 的基类接口，实现了Iterable&lt;V&gt;接口。
 */
public interface JsonArrayCore<V extends JsonBaseCore<V>> extends JsonBaseCore<V>, Iterable<V> {
    /**
     * 向数组尾部添加元素
     *
     * @param value 数组元素
     */
    void add(JsonBaseCore<V> value);

    /**
     * 给数组元素赋值
     *
     * @param index  数组下标
     * @param value  数组元素
     */
    void set(int index, JsonBaseCore<? extends JsonBaseCore<V>> value);

    /**
     * 删除数组中指定位置的元素
     *
     * @param index 数组下标
     * @return true or false
     */
    boolean remove(int index);

    /**
     * 获取数组中指定位置的值
     *
     * @param index 数组下标
     * @return json
     */
    V get(int index);

    /**
     * 获取数组元素个数
     *
     * @return 数组元素个数
     */
    int size();

    /**
     * 检测数组是否为空
     *
     * @return 为空：true   非空：false
     */
    default boolean isEmpty() {
        // Each call opens a fresh iterator rather than calling size(), so emptiness follows
        // whatever the implementation's iterator yields.
        return !this.iterator().hasNext();
    }
}
