/*
 * Describes one earlier-version library document by id, product version, library name, library
 * version and issue date, with Lombok supplying accessors, equals and hashCode.
 */
package com.huawei.support.icslite.business.upgradelib.entity.vo;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 老版本库文档对象
 *
 */
@NoArgsConstructor
@Getter
@Setter
@Data
public class EarlierDocInfoVo {
    private String docId;

    private String productVersion;

    private String libName;

    private String libVersion;

    private String issueDate;
}
