/*
 * Pairs a metadata record with the docId and package path of the library it came from.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * 元数据及其所在资料
 */
@Getter
@Setter
@AllArgsConstructor
public class MetaExtDo {
    private MetaDo metaDo;

    private String docId;

    private String path;
}
