/*
 * Holds the shared fields of a document library record. Its string fields start as "" rather than
 * null, except libLoadType and hdx, which start null. All four boolean flags start false.
 */
package com.huawei.support.icslite.business.common.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 资料公共dto
 *
 */
@Getter
@Setter
public class LibCommonDto {
    /**
     * Protected, unlike the other fields, so subclasses can read and set docId directly.
     */
    protected String docId = "";

    private String productName = "";

    private String productV = "";

    private String libName = "";

    private String lang = "";

    private String libV = "";

    private String issueDate = "";

    private String indexProgress = "";

    private String path = "";

    private String fileSize = "";

    private String projectId = "";

    private String libId = "";

    private String libType = "";

    // hdx文件索引类型
    private String libLoadType;

    // hdx文件路径
    private String hdx;

    // 主导入文件的标志位
    private boolean asMainIcsLib;

    // 主文件关联文件的标志位
    private boolean asRelationIcsLib;

    // 有关联文件的标志位
    private boolean hasRelationIcsLib;

    // 关联文件是否丢失
    private boolean isRelationIcsLibMissed;
}
