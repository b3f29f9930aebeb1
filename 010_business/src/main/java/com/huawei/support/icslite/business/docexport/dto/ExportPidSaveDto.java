/*
 * Pairs a PID's document id with its pid value; ExportPortalDto keeps a list of these.
 */
package com.huawei.support.icslite.business.docexport.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ExportPidSaveDto {
    /**
     * PID的docId
     */
    private String pidDocId;

    /**
     * PID的pid
     */
    private String pidId;
}
