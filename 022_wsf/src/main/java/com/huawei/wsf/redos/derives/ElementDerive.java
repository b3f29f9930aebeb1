package com.huawei.wsf.redos.derives;

import java.util.Collections;
import java.util.Iterator;

/**
 * 固定元素衍生，只衍生元素本身
 */
public class ElementDerive implements Derive {
    private final String element;

    public ElementDerive(String element) {
        this.element = element;
    }

    @Override
    public Iterator<String> iterator() {
        return Collections.singletonList(element).iterator();
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // The empty string is still one value to derive.
        return false;
    }

    @Override
    public String toString() {
        return DeriveUtils.toNormalize(this);
    }
}
