/*
 * One metadata property, held as a string key and a string value with Lombok accessors.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * 元数据属性键值
 */
@Getter
@Setter
@AllArgsConstructor
public class PropertyDo {
    private String key;

    private String value;
}
