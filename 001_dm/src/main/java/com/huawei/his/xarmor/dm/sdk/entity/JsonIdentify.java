/*
 * Describes one JSON match as a path, its original text and a field name. Chained build methods
 * each set one value and return this.
 */
package com.huawei.his.xarmor.dm.sdk.entity;

import lombok.Getter;
import lombok.Setter;

@Getter
public class JsonIdentify {

    @Setter
    private String path;

    /**
     * It has no setter, so buildOriginalText is the only way to assign it.
     */
    private String originalText;

    @Setter
    private String field;

    public JsonIdentify buildPath(String pathStr) {
        this.path = pathStr;
        return this;
    }

    public JsonIdentify buildOriginalText(String originalText) {
        this.originalText = originalText;
        return this;
    }

    public JsonIdentify buildField(String field) {
        this.field = field;
        return this;
    }
}
