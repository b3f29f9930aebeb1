/*
 * Pairs a status identifier with its display name, both as strings.
 */
package com.huawei.support.icslite.business.applysearch.vo;

import lombok.Data;

@Data
public class StatusVo {
    /**
     * statusId
     */
    private String statusId;

    /**
     * statusName
     */
    private String statusName;
}
