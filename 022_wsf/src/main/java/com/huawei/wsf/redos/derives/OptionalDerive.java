/*
 * Yields each value of the source, followed by one empty string.
 */
package com.huawei.wsf.redos.derives;

/**
 * 可选元素衍生
 */
public class OptionalDerive extends OrDerive {
    public OptionalDerive(Derive source) {
        super(source, new ElementDerive(""));
    }
}
