/*
 * Pairs a token with a two-element position array. The no-argument constructor starts with "" and
 * {0, 0}; the other constructor keeps the given array itself.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 日志中的一个词及其字节位置 [begin, end)
 */
@Getter
@Setter
public class Token {
    private String token = "";

    private int[] position = new int[] {0, 0};

    public Token() {
    }

    public Token(String token, int[] position) {
        this.token = token;
        this.position = position;
    }
}
