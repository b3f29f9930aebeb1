/*
 * Common fields for portal navigation tree nodes: a node name and a print-save type.
 */
package com.huawei.support.icslite.business.ics.portal.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IcsPortalBaseDto {
    /**
     * Node name
     */
    private String name;
    /**
     * Printable attributes
     */
    private String printSaveType;

}
