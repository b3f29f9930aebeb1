/*
 * Root navigation node with a document ID and category children; the all-arguments constructor
 * takes only docNaviId and children, leaving inherited fields to setters.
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
public class IcsPortalNaviDto extends IcsPortalBaseDto {
    /**
     * Document ID of the root node
     */
    private String docNaviId;
    /**
     * Node subdocument
     */
    private List<IcsPortalCategoryDto> children;

}
