/*
 * Mutable, chain-settable node used for tabs, categories, products and topics alike, nesting
 * through children; topics are also parsed into it from JSON, and Lombok supplies accessors,
 * equality and toString.
 */
package com.huawei.support.icslite.business.ics.topic.dto;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class IcsPrintSaveTreeDto {
    private String name;
    private String docNaviId;
    private String pidDocId;
    private String pidId;
    private String docId;
    private String topicId;
    private String topicUrl;
    private String position;
    private String parentPosition;
    private String isParent;
    private String preName;
    private String nextName;
    private List<IcsPrintSaveTreeDto> children;
}
