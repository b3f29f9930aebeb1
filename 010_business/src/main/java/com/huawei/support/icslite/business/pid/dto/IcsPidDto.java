/*
 * Carries a document's feature: its ids and name, with properties, tags and relations kept as JSON
 * text.
 */
package com.huawei.support.icslite.business.pid.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 特性（pid）对外数据
 *
 */
@Getter
@Setter
public class IcsPidDto {
    private String docId;

    private String pidId;

    private String pidName;

    private String propertysJson;

    private String tagsJson;

    private String tagsValueid;

    private String tagsMetanameid;

    private String relationsJson;
}
