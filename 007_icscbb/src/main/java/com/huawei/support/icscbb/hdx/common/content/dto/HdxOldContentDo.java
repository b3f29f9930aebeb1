/*
 * Adds a vesionAvailability string to the content record, with Lombok-generated accessors and
 * equality.
 */
package com.huawei.support.icscbb.hdx.common.content.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class HdxOldContentDo extends HdxContentDo {
    private String vesionAvailability;

}
