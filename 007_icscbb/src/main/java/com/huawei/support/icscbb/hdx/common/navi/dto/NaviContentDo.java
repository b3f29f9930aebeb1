/*
 * Flat record of one navigation topic: document, topic, library and base-library ids and versions,
 * display name and url, tree position data, and page flags, all kept as strings.
 */
package com.huawei.support.icscbb.hdx.common.navi.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * HDX导航节点（topic）数据
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class NaviContentDo {
    private String docId;

    private String topicDocId;

    private String topicId;

    private String libId;

    private String libv;

    private String baseLibId;

    private String baseLibv;

    private String name;

    private String topicUrl;

    private String isParent;

    private String position;

    private String parentPosition;

    private String pageNum;

    private String isLargePage;
}
