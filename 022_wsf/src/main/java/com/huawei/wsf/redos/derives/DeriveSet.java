/*
 * String set that is also a Derive, adding from derives and reporting fullness.
 */
package com.huawei.wsf.redos.derives;

import java.util.Set;

/**
 * 衍生包含衍生集合
 */
public interface DeriveSet extends Derive, Set<String> {
    void addAll(Derive derive);

    boolean isFull();
}
