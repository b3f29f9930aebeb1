/*
 * Metadata for a pid or topic; VerifyFilterChain reads its url to decide whether a topic gets
 * indexed.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * pid/topic元数据：id、名称、类型、url及属性列表
 */
@Getter
@Setter
public class MetaDo {
    private String id;

    private String name;

    private String type;

    private String url;

    private String docId;

    /**
     * Not set by the constructor; it starts as an empty list, never null.
     */
    private List<PropertyDo> propertyDoList = new ArrayList<>();

    public MetaDo(String id, String name, String type, String url, String docId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.url = url;
        this.docId = docId;
    }
}
