package com.huawei.support.icslite.business.uemreport.dto;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality compares only the click set and ignores every inherited field.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class PpReportDTO extends PvReportDTO {
    /**
     * Starts empty; clicks equal in all nine fields, under AppClickDTO's generated equals, are
     * stored once.
     */
    private Set<AppClickDTO> clickDataSet = new HashSet<>();
}
