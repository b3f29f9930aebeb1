/*
 * Holds the name and value of one metadata field of a search hit, with Lombok accessors and
 * constructors.
 */
package com.huawei.support.icscbb.commonsearch.search.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 命中结果的一项大类元数据：字段名与值
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class HdxMetaDo {
    private String name;

    private String value;
}
