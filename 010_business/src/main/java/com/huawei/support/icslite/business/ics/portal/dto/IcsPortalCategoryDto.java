/*
 * Middle tree level holding PID children; its all-arguments constructor sets only children, so the
 * inherited name and printSaveType need setters.
 */
package com.huawei.support.icslite.business.ics.portal.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class IcsPortalCategoryDto extends IcsPortalBaseDto {
    /**
     * Node subdocument
     */
    private List<IcsPortalPidDto> children;

}
