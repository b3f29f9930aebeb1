package com.huawei.support.icscbb.commonsearch.lucene.index.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.lucene.document.Field;

/**
 * 索引字段名与值
 */
@Getter
@Setter
@NoArgsConstructor
public class FieldInfoDto {
    private String fieldName;

    private String fieldValue;

    public FieldInfoDto(String fieldName, String fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    /**
     * Every value is stored in the index besides being indexed.
     *
     * @return Field.Store
     */
    public Field.Store store() {
        return Field.Store.YES;
    }
}
