/*
 * Lombok value holder with a builder that pairs a position index with a preceding name and its
 * dom4j element.
 */
package com.huawei.support.icscbb.hdx.common.navi.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.dom4j.Element;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class HdxPageInfoDo {
    
    private int    index;
    private String preName;
    private Element preElement;
    
}
