/*
 * Value holder for a related library's id, path, increment flag, product, version and project ids,
 * and issue date, built through Lombok's builder or either constructor.
 */
package com.huawei.support.icscbb.commonsearch.index.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 与主资料有版本关系的资料
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class HwIcsRelationDo {
    private String docId;

    private String path;

    private boolean isIncrement;

    private String productid;

    private String productversionid;

    private String projectid;

    private String issueDate;
}
