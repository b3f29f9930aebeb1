/*
 * Immutable matched text with its start and end offsets; Lombok adds the getters and the
 * all-fields constructor.
 */
package com.huawei.support.icscbb.commonsearch.lucene.search.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 正文中命中的一段文本及其偏移
 */
@Getter
@AllArgsConstructor
public class Token {
    private final String value;

    private final int startOffset;

    private final int endOffset;
}
