package com.huawei.security.checkengine.bean;

import java.io.Serializable;

/**
 * Hands out the ids of the nodes of one trie, counting from 0.
 */
public final class IdentifierSequence implements Serializable {
    private static final long serialVersionUID = 1L;

    private int current;

    public int next() {
        return current++;
    }
}
