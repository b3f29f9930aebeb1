/*
 * Mutable record of one index task: the document, referenced document, project and product it
 * covers, where the package and index directory are, and its state, error message and progress.
 */
package com.huawei.support.icscbb.commonsearch.searchdb.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * ics索引数据对象
 */
@Getter
@Setter
public class IcsIndexDo {
    private String id;

    private String docId;

    /**
     * 被引用资料的docId（引用资料与主资料共用索引目录）
     */
    private String refDocId;

    private String projectId;

    private String productName;

    private String productVersion;

    private String issueDate;

    private String language;

    private String path;

    private String indexDir;

    private String state;

    private String errMessage;

    private String processRate;

    private String createTime;

    private String libType;
}
