package com.huawei.support.icslite.business.ics.portal.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Leaf level of the portal tree. It has no children list.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class IcsPortalPidDto extends IcsPortalBaseDto {
    /**
     * Document ID of the PID
     */
    private String pidDocId;

    /**
     * The primary key ID of the pid
     */
    private String pidId;

}
