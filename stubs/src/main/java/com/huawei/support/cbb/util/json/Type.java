// Stand-in for the company's cbb JSON utility: captures a generic type, as in new Type<List<X>>() {}.
package com.huawei.support.cbb.util.json;

import java.lang.reflect.ParameterizedType;

public abstract class Type<T> {
    private final java.lang.reflect.Type type;

    protected Type() {
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public java.lang.reflect.Type getType() {
        return type;
    }
}
