package com.huawei.support.icscbb.commonsearch.lucene.search.dto;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * 一条命中的文档：字段值（高亮字段为高亮后的文本）、关键字、得分
 */
public class SearchDocDto {
    private final Map<String, String[]> fields = new LinkedHashMap<>();

    @Getter
    @Setter
    private String keywords;

    @Getter
    @Setter
    private float score;

    public void addField(String name, String[] values) {
        fields.put(name, values);
    }

    /**
     * The field's first value, null for an absent field.
     *
     * @param name field name
     * @return value
     */
    public String getField(String name) {
        String[] values = fields.get(name);
        if (values == null || values.length == 0) {
            return null;
        }
        return values[0];
    }

    /**
     * All values of a multi-valued field, null for an absent field.
     *
     * @param name field name
     * @return values
     */
    public String[] getMultiField(String name) {
        return fields.get(name);
    }

    public Set<String> getFieldNames() {
        return fields.keySet();
    }
}
