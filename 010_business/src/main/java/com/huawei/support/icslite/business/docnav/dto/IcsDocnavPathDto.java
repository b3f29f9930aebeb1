/*
 * Holds a navigation item's path, parent path, name and topic number; setters return this for
 * chaining, and three strings default to empty.
 */
package com.huawei.support.icslite.business.docnav.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain=true)
public class IcsDocnavPathDto {
    private String navItemPath = "";
    private String parentItemPath;
    private String navItemName = "";
    private String topicNum = "";
}
