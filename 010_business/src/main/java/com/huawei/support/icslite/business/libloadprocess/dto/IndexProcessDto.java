/*
 * Holds one document's indexing state as plain strings; Lombok @Data generates getters, setters,
 * equals, hashCode and toString.
 */
package com.huawei.support.icslite.business.libloadprocess.dto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class IndexProcessDto {
    private String docId;
    private String libType;
    private String indexStartTime;
    private String indexStatus;
    private String indexProgress;
    private String indexEndTime;
    private String libLoadProgress;
    private String path;

}
